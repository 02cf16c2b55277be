/*
 * Lists supported country codes and compares them to strings without regard to case.
 */
package print.io.beans;

public enum CountryCode {

	US("US"), CA("CA");
	
	private String code;

	private CountryCode(String code) {
		this.code = code;
	}
	
	/**
	 * equalsCode("us") is true for US; a null argument gives false.
	 */
	public boolean equalsCode(String code) {
		return this.code.equalsIgnoreCase(code);
	}
	
	public String getCode() {
		return code;
	}
}
