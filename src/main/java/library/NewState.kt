/*
 * A state that is never active and labels its node list as New.
 */
package library

public class NewState(override val list: NodeList) : State {
    override fun toString(): String = list.describe("New")

    override val isActive: Boolean get() = false
}
