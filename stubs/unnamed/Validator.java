// Stand-in for the form validator interface MaxLengthValidator implements; compiles only.
package unnamed;

public interface Validator {

	boolean isValid();
}
