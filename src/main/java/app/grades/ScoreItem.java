/*
 * Holds one student's exam result and derives adjusted points and percentages from the raw points
 * and the weight. getPoints feeds getPercent, and both feed toString, formatScore and, through
 * formatScore, the natural ordering in compareTo. createComparator builds an alternative ordering
 * from a session's sort key and direction.
 */
package app.grades;

import java.util.Comparator;
import java.util.concurrent.atomic.AtomicBoolean;

import app.util.StringUtils;
import app.util.TimeFormatUtils;

/**
 * Orders by class, then name, then formatted score. hashCode uses only gid.
 */
public final class ScoreItem implements Comparable
{
	public int gid;	
	public String firstName;
	public String lastName;
	public String className;
	public int eid;	

	public int statusCode;	

	//  Unadjusted points.
	public int totalPoints;	
	public float weight;
	public String note;	
	public int percent; 

	public int flags;	

	public boolean scored;

	public int dbn;	

	public String remark;	

	public int sid;	

	public static Comparator createComparator(ServerSession session)
	{
		// Keys gdt, grd, lnm and fnm choose FieldComparator 4, 5, 3 and 2, each wrapped in
		// SortComparator mode 0. Any other key uses FieldComparator 1 unwrapped.
		String field = session.sortKey.normalized();

		Comparator comparator;
		
		if (field.equals("gdt")) {
			comparator = 
				new FieldComparator(4);
			comparator = 
				new SortComparator(comparator, 0);
		}
		else
		if (field.equals("grd")) {
			comparator = 
				new FieldComparator(5);
			comparator = 
				new SortComparator(comparator, 0);
		}
		else
		if (field.equals("lnm")) {
			comparator = 
				new FieldComparator(3);
			comparator = 
				new SortComparator(comparator, 0);
		}
		else
		if (field.equals("fnm")) {
			comparator = 
				new FieldComparator(2);
			comparator = 
				new SortComparator(comparator, 0);
		}
		else 
		{
			comparator = new FieldComparator(1);
		}

		AtomicBoolean descending = session.descending;
		// A descending session wraps whichever comparator was chosen in SortComparator mode 1.
		if( descending.get() ) {
			java.util.Comparator obj = 
				new SortComparator(comparator, 1);
			comparator = obj;
		}

		return comparator;

	}

	public final int getPercent()
	{
		// Points run up to 10000, so dividing by 100 and rounding gives a whole percent: 8540
		// points give 85.
		int percent = Math.round(this.getPoints() / 100.0f);
		return percent;
	}
	public final int getPoints()
	{
		// Raw points are scaled by weight, rounded and capped at 10000. For example, 9000 with
		// weight 1.2 gives 10800, which is capped to 10000, a percent of 100.
		return Math.min(10000, Math.round((float)this.totalPoints * this.weight));
	}
	@Override
	public final int hashCode()
	{
		// Only gid feeds the hash, so items with the same gid share a hash whatever their other
		// fields hold.
		return this.gid;
	}
	@Override
	public final String toString()
	{
		String clean = StringUtils.clean(this.className);
		String clean2 = StringUtils.clean(StringUtils.fullName(lastName, firstName).trim());

		int adjustedPercent = this.getPercent();
		int points = this.getPoints();
		String flags = app.util.AppUtil.formatRatio(this.flags, adjustedPercent, points);

		String result = StringUtils.clean(flags);
		return (clean + " " + clean2 + " " + result).trim();
	}

	public final String formatScore()
	{
		String score;
		String sep;

		if( this.scored != false ) {
			int oldPercent = this.percent;
			int newPercent = this.getPercent();
			// A scored item shows the stored percent and then the adjusted one, so 80 and 85 give
			// 80% ➞ 85%.
			String text = oldPercent + "%";
			text = text + " ➞ ";
			text = text + newPercent + "%";

			score = text;

			int flags = this.flags;
			// Bit 30 is cleared before the test, and the ratio detail is added only when the
			// remaining value is neither 0 nor 100.
			int mask = 0xbfffffff & flags;

			boolean hasFlags = (mask != 100 && mask != 0) ? true : false;
			if( hasFlags == true ) {
				String origRatio = app.util.AppUtil.formatRatio(flags, oldPercent, this.totalPoints);
				String percentRatio = app.util.AppUtil.formatRatio(flags, newPercent, this.getPoints());
				sep = "  ";

				StringBuilder sb = new StringBuilder();
				sb.append(origRatio);
				sb.append(" ➞ ");
				sb.append(percentRatio);

				score = score + sep + sb.toString();
			}
    	} else {
    		// An unscored item shows statusCode formatted as a date and time in place of a score.
    		score = TimeFormatUtils.formatDateTime(this.statusCode);
    	}	//	end if

    	return score;

	}	//	end function

	@Override
	public final int compareTo(Object other)
	{
		int result = 0;
		if (other instanceof ScoreItem) {
			String cName = ((ScoreItem)other).className;
			// Ties on class name fall to the trimmed full name and then to the formatScore text,
			// all compared ignoring case. Score text compares character by character, so 100%
			// sorts before 85%. A non-ScoreItem compares as 0.
			result = this.className.compareToIgnoreCase(cName);
			if( result == 0 ) {
				String myName = StringUtils.fullName(lastName, firstName).trim();
				String otherName = StringUtils.fullName(
					((ScoreItem)other).lastName, ((ScoreItem)other).firstName
					).trim();
				result = myName.compareToIgnoreCase(otherName);
				if( result == 0 ) {
					String myScore = this.formatScore();
					String otherScore = ((ScoreItem)other).formatScore();
					result = myScore.compareToIgnoreCase(otherScore);
				}	//	end if

			}	//	end if

		}	//	end if

		return result;
	}	//	end function

}
