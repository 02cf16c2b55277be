/*
 * Describes a currency by name, code and a format template in which {1} marks where the amount
 * goes, with US dollars as the default.
 */
package print.io.beans;

import org.json.JSONObject;

import unnamed.AppException;
import unnamed.JsonMapper;
import unnamed.StringUtils;

public class Currency {

	private String Name;
	private String Code;
	private String Format;
	
	public Currency() {
		Name = "United States dollar";
		Code = "USD";
		Format = "${1}";
	}
	
	public Currency(String name, String code, String format) {
		this.Name = name;
		this.Code = code;
		this.Format = format;
	}
	
	/**
	 * Missing keys give empty strings, and an empty Format makes format return an empty string.
	 */
	public Currency(JSONObject json) {
		this.Name = json.optString("Name");
		this.Code = json.optString("Code");
		this.Format = json.optString("Format");
	}
	
	/**
	 * Every {1} is replaced, so Format "${1}" with 9.99 gives "$9.99". This overload turns a null
	 * amount into the text null.
	 */
	public String format(Object money) {
		return Format.replace("{1}", "" + money);
	}
	
	public String format(String money) {
		return Format.replace("{1}", money);
	}
	
	public String getCode() {
		return Code;
	}

	public String getFormat() {
		return Format;
	}

	public String getName() {
		return Name;
	}

	/**
	 * Unlike Country.fromJsonString, empty or unparsable input yields the US dollar default
	 * instead of null.
	 */
	public static Currency fromJsonString(final String json) {
		if (StringUtils.isEmpty(json)) {
			return new Currency();
		}
		
		try {
			return new JsonMapper().fromJson(json, Currency.class);
		} catch (AppException e) {
		}
		
		return new Currency();
	}
	
	@Override
	public String toString() {
		return new JsonMapper().toJson(this);
	}
	
}
