/*
 * Maps the two case finishes to the integer codes 0 and 1, and back.
 */
package print.io.beans;

public enum CaseStyle {
	CASE_MATTE(0), CASE_GLOSSY(1);
	
	private int code;
	
	private CaseStyle(int code) {
		this.code = code;
	}
	
	public int getCode() {
		return code;
	}

	/**
	 * Linear search over values(); an unknown code such as 2 returns null.
	 */
	public static CaseStyle findByCode(int code) {
		for (CaseStyle style: values()) {
			if (code == style.getCode()) {
				return style;
			}
		}
		
		return null;
	}

}
