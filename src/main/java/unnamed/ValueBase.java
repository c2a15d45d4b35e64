/*
 * Gives SimpleProperty the PropertyValue interface without adding any members.
 */
package unnamed;

public class ValueBase extends SimpleProperty implements PropertyValue {

}
