/*
 * Hands out the shared TableFilter descriptors under the names screens use. Every alias of a table
 * returns the same instance, so two descriptors for one table are always identical objects. The
 * constructor is package-private, so only classes in app.db can create descriptors.
 */
package app.db;

/** The names the screens give the local tables; each returns the one descriptor of its table. */
public class Tables extends Filter {
    /**
     * Passes the key list and column strings straight to Filter, which derives names, keys and
     * SQL.
     */
    Tables(String table, String keys, String... columns) {
        super(table, keys, columns);
    }

    /**
     * Teachers table tis, keyed dbn,tid.
     */
    public static Tables teachers() { return TableFilter.TEACHERS; }

    /**
     * These five names all return the tps classes descriptor.
     */
    public static Tables classes() { return TableFilter.CLASSES; }
    public static Tables classTable() { return TableFilter.CLASSES; }
    public static Tables classesTable() { return TableFilter.CLASSES; }
    public static Tables course() { return TableFilter.CLASSES; }
    public static Tables courseTable() { return TableFilter.CLASSES; }

    /**
     * These four names all return the tas exams descriptor.
     */
    public static Tables exams() { return TableFilter.EXAMS; }
    public static Tables exam() { return TableFilter.EXAMS; }
    public static Tables examFilter() { return TableFilter.EXAMS; }
    public static Tables testTable() { return TableFilter.EXAMS; }

    /**
     * These three names all return the tre grades descriptor.
     */
    public static Tables grades() { return TableFilter.GRADES; }
    public static Tables grade() { return TableFilter.GRADES; }
    public static Tables gradeTable() { return TableFilter.GRADES; }

    /**
     * These five names all return the tpt students descriptor.
     */
    public static Tables students() { return TableFilter.STUDENTS; }
    public static Tables student() { return TableFilter.STUDENTS; }
    public static Tables studentTable() { return TableFilter.STUDENTS; }
    public static Tables studentAccounts() { return TableFilter.STUDENTS; }
    public static Tables getStudentTable() { return TableFilter.STUDENTS; }

    public static Tables exemptionTable() { return TableFilter.EXEMPTIONS; }

    /**
     * These three names all return tmb, which is keyed dbn,sid like tpt but is a separate table.
     */
    public static Tables membersTable() { return TableFilter.MEMBERS; }
    public static Tables nonCourseStudentTable() { return TableFilter.MEMBERS; }
    public static Tables enrollmentTable() { return TableFilter.MEMBERS; }

    public static Tables actionsTable() { return TableFilter.ACTIONS; }

    /**
     * Both names return trd, which shares tre's columns.
     */
    public static Tables discard() { return TableFilter.DISCARDS; }
    public static Tables discardTable() { return TableFilter.DISCARDS; }

    /**
     * answerTable returns tra, the grade attempts table, not tre.
     */
    public static Tables answerTable() { return TableFilter.ATTEMPTS; }
}
