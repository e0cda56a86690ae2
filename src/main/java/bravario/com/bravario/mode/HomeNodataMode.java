/*
 * Serializable type with no fields or methods, so instances carry no state.
 */
package bravario.com.bravario.mode;

import java.io.Serializable;

public class HomeNodataMode implements Serializable {
}
