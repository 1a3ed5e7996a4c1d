/*
 * Keeps the layout of eight fixed password-table columns: their visibility, widths, display order
 * (rank) and frozen state. The constructor reads a saved list, and save writes the visible columns
 * back through Main.saveConfiguration in the same format. The name, type and sequence getters
 * cache one array each and rebuild it when a different model class is asked for. For TreeModel
 * these getters drop the first column and put the second in slot 0.
 */
package it.upbit.onepassword;

import java.util.Date;
import java.util.Vector;

import org.jdesktop.swingx.treetable.TreeTableModel;

public class ColumnsLayout {

	private Vector<Column> columns;
	
	private Class columnModelNames = null;
	private Class columnModelTypes = null;
	
	private Class columnModelSeq = null;
	
	private String[]  columnNames = null;
	private Class[]   columnTypes = null;
	
	private String[] columnSequence = null;

	/**
	 * columnList holds comma-separated entries of name or name|width in display order, e.g.
	 * "Utente|80,Password" gives Utente rank 0 and width 80, and Password rank 1 and width 20,
	 * both visible. Each name must exactly match one of the eight below, because an unknown name
	 * gives index -1 and columns.get(-1) throws. A non-numeric width throws NumberFormatException.
	 */
	public ColumnsLayout(String columnList) {
		
		columns = new Vector<Column>();
		
		columns.add(new Column("Gruppo", String.class, true));
		columns.add(new Column("Applicazione", String.class, true));
		columns.add(new Column("Utente", String.class));
		columns.add(new Column("Password", String.class));
		columns.add(new Column("Aggiornamento", Date.class));
		columns.add(new Column("Scadenza", Date.class));
		columns.add(new Column("URL", String.class));
		columns.add(new Column("Note", String.class));

        String name;
        int    width;
		int    index;
		
		for (int i=0; i < columnList.split(",").length; i++) {
			
			name = columnList.split(",")[i].split("\\|")[0];
			width = 20;
            if (columnList.split(",")[i].contains("|"))
			    width = Integer.parseInt(columnList.split(",")[i].split("\\|")[1]);
			index = getColumnIndex(name);
			columns.get(index).setRank(i);
			columns.get(index).setVisible(true);
			columns.get(index).setWidth(width);
			
		}
		
		// columns not listed are ranked after the listed ones
		int seq = columnList.split(",").length;
        // Unlisted columns keep rank -1 until here and then get consecutive ranks in declaration
        // order: continuing the example, Gruppo 2, Applicazione 3, Aggiornamento 4, and so on up
        // to Note 7.
        for (int i=0; i < columns.size(); i++) {
            if (columns.get(i).getRank() < 0)
                columns.get(i).setRank(seq++);
        }
		
		
	}

	public int size() {
		return columns.size();
	}

	public String[] getColumnNames(Class model) {
		// Names come in declaration order, not rank order; for TreeModel Gruppo is left out and
		// Applicazione fills slot 0.
		if (columnNames == null || columnModelNames != model) {
			columnModelNames = model;
			if (model == TreeModel.class) {
				columnNames = new String[columns.size()-1];
				columnNames[0] = columns.get(1).getName();
				for (int i=2; i < columns.size() ; i++) {
					columnNames[i-1] = columns.get(i).getName();
				}
			}
			else {
				columnNames = new String[columns.size()];
				for (int i=0; i < columns.size() ; i++) {
					columnNames[i] = columns.get(i).getName();
				}
			}
		}
		return columnNames;
	}
	public Class[] getColumnTypes(Class model) {
		if (columnTypes == null || columnModelTypes != model) {
			columnModelTypes = model;
			if (model == TreeModel.class) {
				columnTypes = new Class[columns.size()-1];
				// Typing slot 0 as TreeTableModel marks it as the hierarchical column for the tree
				// table.
				columnTypes[0] = TreeTableModel.class;
				for (int i=2; i < columns.size() ; i++) {
					columnTypes[i-1] = columns.get(i).getType();
				}
			}
			else {
				columnTypes = new Class[columns.size()];
				for (int i=0; i < columns.size() ; i++) {
					columnTypes[i] = columns.get(i).getType();
				}
			}
		}
		return columnTypes;
	}

	public String[] getColumnSequence(Class model) {
	    return getColumnSequence(model, false);
	}
	
	/**
	 * Unlike the other getters, this one follows rank. setRank does not clear this cache, so
	 * callers pass recalc true to see a new order. Every rank from 0 to size-1 must be held, since
	 * a missing one yields null before getName.
	 */
	public String[] getColumnSequence(Class model, boolean recalc) {
        if (columnSequence == null || columnModelSeq != model || recalc ) {
            columnModelSeq = model;
            if (model == TreeModel.class) {
                columnSequence = new String[columns.size()-1];
                columnSequence[0] = columns.get(1).getName();
                // Slots 1 to 6 take the columns at ranks 2 to 7, so ranks 0 and 1 are never looked
                // up in the tree variant.
                for (int i=2; i < columns.size() ; i++) {
                    columnSequence[i-1] = getColumnAtRank(i).getName();
                }
            }
            else {
                columnSequence = new String[columns.size()];
                for (int i=0; i < columns.size() ; i++) {
                    columnSequence[i] = getColumnAtRank(i).getName();
                }
            }
        }
        return columnSequence;
    }
	
	/**
	 * Yields the visible column with the highest rank, or an empty string when none is visible.
	 */
	public String getLastColumnsVisible() {
		
		String columnsVisible = "";
		
		for (int i=0; i < columns.size() ; i++) {

			Column col = getColumnAtRank(i);
			if (col.isVisible())
				columnsVisible = col.getName();
		}
		
		return columnsVisible;
	}
	
	
	public boolean isVisible(String columnName) {
		
		int index = getColumnIndex(columnName);
		if (index >= 0) {
			return columns.get(index).isVisible();
		}
		return false;
	}
	
	public void setVisible(String columnName, boolean visible) {
		int index = getColumnIndex(columnName);
		if (index >= 0) {
			// Saves only when the flag really changes; setWidth and setRank change state without
			// saving, so callers must call save after those.
			if (columns.get(index).isVisible() != visible) {
				columns.get(index).setVisible(visible);
				
				save();
				
			}
		}
		
	}
	
	public boolean isFreezed(String columnName, Class model) {

		int index = getColumnIndex(columnName);
		if (index >= 0) {
			return columns.get(index).isFreezedForModel(model);
		}
		return false;
	}

	public void setWidth(String columnName, int width) {
		
		int index = getColumnIndex(columnName);
		if (index >= 0) {
			columns.get(index).setWidth(width);
		}
		
	}
	
	public int getWidth(String columnName) {
		
		int index = getColumnIndex(columnName);
		if (index >= 0) {
			return columns.get(index).getWidth();
		}
		return 0;
		
	}
	
	public int getRank(String columnName) {
		
		int index = getColumnIndex(columnName);
		if (index >= 0) {
			return columns.get(index).getRank();
		}
		return -1;
	}
	
	public void setRank(String columnName, int rank) {
		
		int index = getColumnIndex(columnName);
		if (index >= 0) {
			columns.get(index).setRank(rank);
		}
		
	}
	
	public String get(int index) {
		return columns.get(index).getName();
	}
	
	public void save() {
		
		Main.saveConfiguration("application.ColumnsLayout", getColumnsList());
		
	}
	
	// visible columns in rank order, as "name|width" separated by commas
	private String getColumnsList() {
		
		String columnsVisible = "";
		Column col;
		
		for (int i=0; i < columns.size() ; i++) {

			col = getColumnAtRank(i);
			
			// A null from a rank gap is skipped here; the example layout yields
			// Utente|80,Password|20.
			if (col != null)
				if (col.isVisible())
					columnsVisible += (columnsVisible.compareTo("") == 0 ? "" : ",") + col.getName() + "|" + col.getWidth();
		}
		
		return columnsVisible;
	}

	/**
	 * Exact, case-sensitive match on name; -1 when absent, which the public accessors check for.
	 */
	private int getColumnIndex(String columnName) {
		int index = -1;
		
		for (int i=0; i < columns.size(); i++) {
			if (columns.get(i).getName().compareTo(columnName) == 0) {
				index = i;
				break;
			}
		}
		return index;
	}

	/**
	 * Linear search for the first column holding this rank; null when none does.
	 */
	private Column getColumnAtRank(int index) {
		for (int i=0; i < columns.size(); i++) {
			if (columns.get(i).getRank() == index) {
				return columns.get(i);
			}
		}
		return null;
	}

	class Column {
		
		private String name;
		private Class  type;
		private boolean visible;
		private boolean freezed;
		private Class   freezedForModel = null;
		private int width;
		private int rank = -1;
		
		Column(String name, Class type) {
			this(name, type, false);
		}
		
		Column(String name, Class type, boolean freezed) {
			super();
			this.name = name;
			this.type = type;
			this.freezed = freezed;
			this.width = 20;
			this.visible = false;
		}
		
		Column(String name, Class type, Class freezedForModel) {
			super();
			this.name  = name;
			this.type  = type;
			this.freezedForModel = freezedForModel;
			this.freezed = false;
			this.width = 20;
			this.visible = false;
		}
		
		@Override
		public String toString() {
			return name;
		}
		
		public String getName() {
			return name;
		}
		
		public Class getType() {
			return type;
		}
		
		public boolean isVisible() {
			return visible;
		}
		
		public void setVisible(boolean visible) {
			this.visible = visible;
		}
		
		public boolean isFreezed() {
			return freezed;
		}

		/**
		 * A model class, when set, alone decides freezing: the column is frozen only for that
		 * model. Otherwise the plain flag applies, which is true for Gruppo and Applicazione.
		 */
		public boolean isFreezedForModel(Class model) {
			if (freezedForModel != null)
				return freezedForModel.equals(model);
			return isFreezed();
		}

		public int getWidth() {
			return width;
		}
		
		public void setWidth(int width) {
			this.width = width;
		}
		
		public int getRank() {
			return rank;
		}

		public void setRank(int rank) {
			this.rank = rank;
		}
		
		
	}
	
}
