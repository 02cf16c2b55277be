/*
 * Enum with two constants, each given its own empty class body.
 */
package unnamed;

public enum ValueType
{
  DEFAULT {},
  STRING {}
}
