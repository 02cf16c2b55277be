/*
 * Accepts text only if it passes TextValidator's check and has at most 20 characters.
 */
package unnamed;

public final class MaxLengthValidator extends TextValidator implements Validator
{
  private int maxLength = 20;

  @Override
  public final boolean isValid()
  {
    return (super.isValid()) && (getText().length() <= this.maxLength);
  }
}
