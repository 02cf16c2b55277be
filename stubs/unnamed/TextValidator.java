// Stand-in for the text validator base MaxLengthValidator extends; compiles only.
package unnamed;

public class TextValidator {

	public boolean isValid() {
		return false;
	}

	public String getText() {
		return null;
	}
}
