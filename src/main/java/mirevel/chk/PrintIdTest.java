/*
 * Prints the value returned by ChkUtil.getID() to standard output as a JUnit test.
 */
package mirevel.chk;

import org.junit.Test;

public class PrintIdTest {

	@Test
	public void test() {
		System.out.println(ChkUtil.getID());
	}

}
