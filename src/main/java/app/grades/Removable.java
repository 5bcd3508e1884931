/*
 * Interface with a single no-argument remove method.
 */
package app.grades;

public interface Removable {
    void remove();
}
