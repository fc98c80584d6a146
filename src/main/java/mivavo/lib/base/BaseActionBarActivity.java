/*
 * Adds nothing to BaseMainActivity; it only gives it another name.
 */
package mivavo.lib.base;

public class BaseActionBarActivity extends BaseMainActivity {
}
