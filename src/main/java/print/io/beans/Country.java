/*
 * Holds one country's name, code, support flag, measurement code, flag image address and default
 * currency. An instance is built from fixed United States defaults, from a JSONObject with
 * capitalized keys, or from a JSON string through JsonMapper. toString writes it back out with
 * JsonMapper.
 */
package print.io.beans;

import java.util.List;

import org.json.JSONObject;

import unnamed.AppException;
import unnamed.JsonMapper;
import unnamed.StringUtils;

public class Country {

	private String name;
	private String code;
	private boolean isSupported;
	private String measurementCode;
	private String flagUrl;
	private Currency defaultCurrency;
	
	public Country() {
		name = "United States";
		code = "us";
		isSupported = true;
		measurementCode = "INCH";
		flagUrl = "http://imgsrv.sdkvendor.example/images/app-imgs/US.png";
		defaultCurrency = new Currency();
	}	
	
	/**
	 * optString and optBoolean give an empty string and false for missing keys. defaultCurrency
	 * stays null unless DefaultCurrency is an object, so getCurrency can return null for
	 * JSON-built instances.
	 */
	public Country(JSONObject json) {
		this.name = json.optString("Name");
		this.code = json.optString("Code");
		this.isSupported = json.optBoolean("IsSupported");
		this.measurementCode = json.optString("MeasurementCode");
		this.flagUrl = json.optString("FlagUrl");

		JSONObject currencyJson = json.optJSONObject("DefaultCurrency");
		if (currencyJson != null) {
			defaultCurrency = new Currency(currencyJson);
		}
	}

	/**
	 * Matches case-insensitively, so "US" finds a country with code "us". A null list or no match
	 * gives null, and countryCode itself must not be null.
	 */
	public static Country findByCode(List<Country> countries, String countryCode) {
		if (countries != null) {
			for (Country country : countries) {
				if (countryCode.equalsIgnoreCase(country.getCode())) {
					return country;
				}
			}
		}
		
		return null;
	}

	public String getCode() {
		return code;
	}

	public Currency getCurrency() {
		return defaultCurrency;
	}

	public String getFlagUrl() {
		return flagUrl;
	}

	public String getMeasurementCode() {
		return measurementCode;
	}

	public String getName() {
		return name;
	}

	public boolean isSupported() {
		return isSupported;
	}

	public void setName(final String name) {
		this.name = name;
	}

	/**
	 * Returns null for empty input or when JsonMapper throws AppException.
	 */
	public static Country fromJsonString(final String json) {
		if (StringUtils.isEmpty(json)) {
			return null;
		}
		
		try {
			return new JsonMapper().fromJson(json, Country.class);
		} catch (AppException e) {
		}
		
		return null;
	}

	@Override
	public String toString() {
		return new JsonMapper().toJson(this);
	}
	
}
