/*
 * Wraps the kind number in a final field so it passes unchanged from step to step of a chain.
 */
package app.grades;

/** Which tables a chained teacher request asks for: 8 the exam designs, 9 the classes. */
public final class RequestKind {
    public final int kind;

    public RequestKind(int kind) {
        this.kind = kind;
    }
}
