package SQLite3;

import java.util.ArrayList;
import java.util.List;

/**
 * Stand-in for the SQLite3 Java wrapper's query result (see Database): the rows, each a String[]
 * with SQL NULL as null.
 */
public class TableResult {
	public List<String[]> rows = new ArrayList<String[]>();

	public void clear() {
		rows.clear();
	}
}
