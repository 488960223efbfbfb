import java.io.BufferedReader;
import java.io.File;
import java.io.FileReader;

import javax.swing.JTable;
import javax.swing.JTree;
import javax.swing.SwingUtilities;
import javax.swing.table.DefaultTableModel;

/**
 * The Table tab: one row a download, filled from the top. Columns: 0 status (Waiting,
 * Downloading, Completed, Not Complete, Error), 1 URL, 2 depth, 3 download folder, 4 progress,
 * 5 scheduled time. The GUI acts on the selected rows; the spiders report to it from their own
 * threads, so their changes are made on the event thread.
 */
public class StatusTable
{
	private static final int ROWS = 100;	// SlurperStatus stores rows until the first empty one
	private JTable table;
	private DefaultTableModel model;
	private GUI gui;
	private Slurper slurper;

	public StatusTable(SlurperStatus s, JTree tree)
	{
		model = new DefaultTableModel(new String[] {"Status", "URL", "Depth", "Directory", "Progress", "Time"}, ROWS) {
			public boolean isCellEditable(int row, int column) {
				return false;
			}
		};
		table = new JTable(model);
	}

	public JTable getTable()
	{
		return table;
	}

	public void setGUI(GUI gui)
	{
		this.gui = gui;
	}

	public void setSlurper(Slurper slurper)
	{
		this.slurper = slurper;
	}

	/**
	 * Fills the first empty row with a new download.
	 */
	public void input(String url, Object depth, String dir, String time, boolean startNow)
	{
		int row = firstEmptyRow();
		if (row >= 0) setEdit(url, depth, dir, time, startNow, row);
	}

	/**
	 * The progress of the download lands in the row input fills next, so it is set before the
	 * download starts.
	 */
	public void updateLocation(SpiderArgs sarg)
	{
		sarg.progress = firstEmptyRow();
	}

	private int firstEmptyRow()
	{
		for (int i = 0; i < ROWS; i++)
			if (table.getValueAt(i, 1) == null) return i;
		return -1;
	}

	public void setEdit(String url, Object depth, String dir, String time, boolean startNow, int row)
	{
		table.setValueAt(startNow ? "Downloading" : "Waiting", row, 0);
		table.setValueAt(url, row, 1);
		table.setValueAt(String.valueOf(depth), row, 2);
		table.setValueAt(dir, row, 3);
		table.setValueAt(null, row, 4);
		table.setValueAt(startNow ? null : time, row, 5);
	}

	/**
	 * @return how many rows hold url, 0 when absent
	 */
	public int haveURL(String url)
	{
		int count = 0;
		for (int i = 0; i < ROWS; i++)
			if (sameURL(url, table.getValueAt(i, 1))) count++;
		return count;
	}

	/**
	 * @return the first row whose URL starts with uri, -1 when none
	 */
	public int getPositionURI(String uri)
	{
		for (int i = 0; i < ROWS; i++)
			if (table.getValueAt(i, 1) != null && ((String) table.getValueAt(i, 1)).startsWith(uri)) return i;
		return -1;
	}

	public void showProgress(final int row, final String progress)
	{
		SwingUtilities.invokeLater(new Runnable() {
			public void run() {
				if (row >= 0 && row < ROWS && table.getValueAt(row, 1) != null)
					table.setValueAt(progress, row, 4);
			}
		});
	}

	public void notifyStart(String website)
	{
		setStatus(website, "Downloading", null);
	}

	public void notifyComplete(String website)
	{
		setStatus(website, "Completed", null);
	}

	/**
	 * The site ended with failed links, which the progress cell shows.
	 */
	public void notifyComplete(String website, String[] errorLinks)
	{
		// a stored row is comma-separated, so the links are joined with spaces
		setStatus(website, "Error", String.join(" ", errorLinks));
	}

	public void notifyError(String url)
	{
		setStatus(url, "Error", null);
	}

	/**
	 * Sets the status of the row of website, then the GUI stores the table and rebuilds the tree.
	 * It runs on the event thread after the current event, so a row that the same event adds is
	 * there.
	 */
	private void setStatus(final String website, final String status, final String progress)
	{
		SwingUtilities.invokeLater(new Runnable() {
			public void run() {
				for (int i = 0; i < ROWS; i++)
				{
					if (sameURL(website, table.getValueAt(i, 1)))
					{
						table.setValueAt(status, i, 0);
						if (progress != null) table.setValueAt(progress, i, 4);
						if (gui != null) gui.painting();
						return;
					}
				}
			}
		});
	}

	/**
	 * Removes the selected rows; the rows below move up.
	 */
	public void deleteRow()
	{
		int[] selected = table.getSelectedRows();
		for (int i = selected.length - 1; i >= 0; i--)
		{
			model.removeRow(selected[i]);
			model.addRow(new Object[6]);
		}
	}

	/**
	 * The selected rows wait for their new download.
	 */
	public void redownload()
	{
		for (int row : table.getSelectedRows())
		{
			if (table.getValueAt(row, 1) != null)
			{
				table.setValueAt("Waiting", row, 0);
				table.setValueAt(null, row, 4);
			}
		}
	}

	/**
	 * Stops every running or waiting download and marks its row Not Complete. A row whose
	 * download was not started in this session is only marked.
	 */
	public void stopAll()
	{
		for (int i = 0; i < ROWS; i++)
		{
			Object status = table.getValueAt(i, 0);
			if ("Downloading".equals(status) || "Waiting".equals(status))
			{
				try {
					slurper.stopDownload((String) table.getValueAt(i, 1));
				}
				catch (Exception e) {
					System.out.println("Error in StatusTable stopAll -->" + e);
				}
				table.setValueAt("Not Complete", i, 0);
			}
		}
	}

	/**
	 * Reads back the logins that the exit saved in password.txt ("website;userName;passWord").
	 */
	public void initiateAll()
	{
		try {
			File storage = new File("password.txt");
			if (!storage.exists()) return;
			BufferedReader in = new BufferedReader(new FileReader(storage));
			String line;
			while ((line = in.readLine()) != null)
			{
				String[] pass = line.split(";", -1);
				if (pass.length == 3) slurper.addUserPass(pass[0], pass[1], pass[2]);
			}
			in.close();
		}
		catch (Exception e) {
			System.out.println("Error in StatusTable initiateAll -->" + e);
		}
	}

	private boolean sameURL(String url, Object cell)
	{
		return url != null && cell != null && new URLString(url, null, null).returnAbsolute()
				.equals(new URLString((String) cell, null, null).returnAbsolute());
	}
}
