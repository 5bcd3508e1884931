/*
 * Raw ArrayList subtype with no added members.
 */
package app.grades;

import java.util.ArrayList;

public final class ObjectList extends ArrayList {}
