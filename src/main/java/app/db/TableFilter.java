/*
 * Defines each local table once as a static descriptor, with its comma-separated keys and its
 * comma-separated "name TYPE" columns. These are the instances that Tables' named accessors and
 * the alias methods below return. Every table leads with dbn as its first key, so its last key
 * sets the id column. For example, tas gets eid, and its idColumn is "tas.eid".
 */
package app.db;

/**
 * The ten local tables. Times are in seconds, except tlt in milliseconds. The discarded grades
 * (trd) and grade attempts (tra) are kept like tre.
 */
public final class TableFilter extends Tables {
    /**
     * Shared by tre, trd and tra, so all three tables have the same 22 columns and the same
     * dbn,gid key.
     */
    static final String GRADE_COLUMNS = "dbn INTEGER,gid INTEGER,eid INTEGER,sid INTEGER,cid INTEGER,tid INTEGER,gdt INTEGER,"
            + "grd INTEGER,pgr INTEGER,trg REAL,edt INTEGER,par INTEGER,com INTEGER,cor INTEGER,wrg INTEGER,una INTEGER,"
            + "clk TEXT,avt REAL,pnt INTEGER,mxp INTEGER,icr TEXT,stp INTEGER";
    /**
     * The descriptors are built once when the class is initialized; every accessor returns these
     * same objects.
     */
    static final TableFilter TEACHERS = new TableFilter("tis", "dbn,tid",
            "dbn INTEGER,tid INTEGER,lgn TEXT,aut TEXT,fnm TEXT,lnm TEXT,top INTEGER,pvm INTEGER,stp INTEGER");
    static final TableFilter CLASSES = new TableFilter("tps", "dbn,cid",
            "dbn INTEGER,cid INTEGER,tid INTEGER,cln TEXT,cdt INTEGER,aut TEXT,stp INTEGER,pwr INTEGER,gac INTEGER,"
            + "pky TEXT,gsc INTEGER,glb TEXT");
    static final TableFilter EXAMS = new TableFilter("tas", "dbn,eid",
            "dbn INTEGER,eid INTEGER,tid INTEGER,cid INTEGER,tnm TEXT,ttp INTEGER,nmq INTEGER,cdt INTEGER,exp INTEGER,"
            + "led INTEGER,ccd TEXT,tdf TEXT,tlt INTEGER,lbs INTEGER,top INTEGER,art INTEGER,nky INTEGER,mjl INTEGER,"
            + "lvl INTEGER,stp INTEGER");
    static final TableFilter GRADES = new TableFilter("tre", "dbn,gid", GRADE_COLUMNS);
    static final TableFilter STUDENTS = new TableFilter("tpt", "dbn,sid",
            "dbn INTEGER,sid INTEGER,cid INTEGER,tid INTEGER,fnm TEXT,lnm TEXT,psw TEXT,eml TEXT,aut TEXT,pmd TEXT,"
            + "stp INTEGER");
    /**
     * tex has three keys, so its primary key spans dbn, sid and eid, and its id column is eid.
     */
    static final TableFilter EXEMPTIONS = new TableFilter("tex", "dbn,sid,eid",
            "dbn INTEGER,sid INTEGER,eid INTEGER,cid INTEGER,exm INTEGER");
    /**
     * tmb and tpt share the key dbn,sid but are separate tables.
     */
    static final TableFilter MEMBERS = new TableFilter("tmb", "dbn,sid",
            "dbn INTEGER,sid INTEGER,cid INTEGER,fnm TEXT,lnm TEXT,cln TEXT,tln TEXT,aut TEXT,gsc INTEGER,glb TEXT,stp INTEGER");
    /**
     * tat holds only its two keys and act, so its CREATE TABLE has just those three columns.
     */
    static final TableFilter ACTIONS = new TableFilter("tat", "dbn,sid", "dbn INTEGER,sid INTEGER,act INTEGER");
    static final TableFilter DISCARDS = new TableFilter("trd", "dbn,gid", GRADE_COLUMNS);
    static final TableFilter ATTEMPTS = new TableFilter("tra", "dbn,gid", GRADE_COLUMNS);

    TableFilter(String table, String keys, String columns) {
        // Columns are split on commas, so a column's type text must not contain a comma.
        super(table, keys, columns.split(","));
    }

    /**
     * The accessors below map generic role names onto the tables; for example, historyTable is trd
     * and extraTable is tra.
     */
    public static TableFilter baseTable() { return GRADES; }
    public static TableFilter entryTable() { return EXAMS; }
    public static TableFilter recordTable() { return EXEMPTIONS; }
    public static TableFilter detailTable() { return STUDENTS; }
    public static TableFilter sectionTable() { return TEACHERS; }
    public static TableFilter sessionTable() { return MEMBERS; }
    public static TableFilter resultTable() { return ACTIONS; }
    public static TableFilter assignmentTable() { return CLASSES; }
    public static TableFilter historyTable() { return DISCARDS; }
    public static TableFilter extraTable() { return ATTEMPTS; }
}
