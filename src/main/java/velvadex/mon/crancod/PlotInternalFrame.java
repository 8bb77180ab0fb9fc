/*
 * Shows the plots of one stratum in an internal window: a ScreenMap drawing of the current plot, a
 * list to pick a plot, a list to pick a tree, read-only text panes describing both, and controls
 * for grid, DBH scale, boundaries, zoom and saving the map as an image. Control runs from
 * selection. Picking a plot swaps and reinitialises the map's plot and refills the tree list, and
 * that list's selection then fills the tree pane; a left click on the map picks the nearest tree
 * instead. The fields plot, alTreeData, tree and sText hold that current state and are shared by
 * the inner listeners. The constructor must set plot before initComponents, since the map is built
 * from it, and setImageDimensions must be called before saving.
 */
package velvadex.mon.crancod;

import java.awt.Color;
import java.awt.Dimension;
import java.awt.FlowLayout;
import java.awt.Font;
import java.awt.GridBagConstraints;
import java.awt.GridBagLayout;
import java.awt.Insets;
import java.awt.Toolkit;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.InputEvent;
import java.awt.event.MouseAdapter;
import java.awt.event.MouseEvent;
import java.beans.PropertyVetoException;
import java.util.ArrayList;
import java.util.Iterator;
import java.util.Locale;
import java.util.TreeMap;

import javax.swing.DefaultListModel;
import javax.swing.JButton;
import javax.swing.JCheckBox;
import javax.swing.JInternalFrame;
import javax.swing.JList;
import javax.swing.JPanel;
import javax.swing.JScrollPane;
import javax.swing.JSlider;
import javax.swing.JTabbedPane;
import javax.swing.JTextArea;
import javax.swing.JTextField;
import javax.swing.ListSelectionModel;
import javax.swing.ScrollPaneConstants;
import javax.swing.border.EmptyBorder;
import javax.swing.border.EtchedBorder;
import javax.swing.border.TitledBorder;
import javax.swing.event.ChangeEvent;
import javax.swing.event.ChangeListener;
import javax.swing.event.InternalFrameEvent;
import javax.swing.event.InternalFrameListener;
import javax.swing.event.ListSelectionEvent;
import javax.swing.event.ListSelectionListener;

public final class PlotInternalFrame extends JInternalFrame {
	
	private static final long serialVersionUID = 1L;
	/**
	 * Base name of the data file; used for the window title and as the name of the saved image.
	 */
	private String sObjectname;
	/**
	 * Plot currently shown; rewritten by the constructor loops and by ListPlotsSelectionListener,
	 * and read by GridActionListener for the plot size.
	 */
	private Area2D plot;
	private ScreenMap screenMap;
	/**
	 * Tree list of the current plot, in the same order as the rows of jListTrees, so a row index
	 * is also an index into this list.
	 */
	private ArrayList alTreeData;
	private ArrayList<?> alPlots;
	private iTree tree;
	/**
	 * Species codings of the stratum, handed to the map in the constructor.
	 */
	private TreeMap<?, ?> mapTreeSpecies;
	/**
	 * Last text produced for the tree or plot pane; written by both list listeners.
	 */
	private String sText;
	/**
	 * Mouse position: a left click stores the clicked point, and a right-button press stores the
	 * start of a drag that mouseReleased finishes.
	 */
	private int iMouseX, iMouseY;
	/**
	 * Pixel size used only while saving the image; both stay 0 until setImageDimensions is called.
	 */
	private int imageX, imageY;
	private Parameters param;
	private JButton jButtonSave;
	private JCheckBox jCheckBoxMapDBHScale, jCheckBoxMapGrid, jCheckBoxMapTreesOfInterest, jCheckBoxShowTree;
	private JList jListPlots, jListTrees;
	private JPanel jPanelMap, jPanelMapArea, jPanelMapBorder, jPanelMapBorder2;
	private JPanel jPanelMapDBHScale, jPanelMapGotoTree, jPanelMapGrid;
	private JPanel jPanelMapStandCharacteristics, jPanelMapTreeCharacteristics, jPanelMapUtilities, jPanelMapZoom;
	private JScrollPane jScrollPaneMapStandCharacteristics, jScrollPaneMapTreeCharacteristics, jScrollPaneTreeList, jScrollPaneTreeList1;
	private JSlider jSliderZoom;
	private JTabbedPane jTabbedPanePlotObject;
	private JTextArea jTextAreaMapStandCharacteristics, jTextAreaMapTreeCharacteristics;
	private JTextField jTextFieldMapDBHScale, jTextFieldMapGrid;

	/**
	 * Builds the window for the given stratum, fills the plot list, selects its first row, fills
	 * the tree list and applies the locale's texts.
	 */
	public PlotInternalFrame(Parameters xparam, Stratum block) {
		// Must come before initComponents, because initComponents creates the ScreenMap from
		// this.plot.
		this.plot = block.getPlot(0);
		initComponents();
		this.setTitle(xparam.getPathName() + ".dat");
		this.sObjectname = xparam.getPathName();
		this.mapTreeSpecies = block.getMapSpeciesCodings();
		this.screenMap.setSpeciesCodings(this.mapTreeSpecies);
		this.param = xparam;
		this.alPlots = block.getPlotList();
		// Each plot's number becomes one row of jListPlots, so row i corresponds to
		// alPlots.get(i); the loop leaves plot pointing at the last plot.
		Iterator<?> itt = this.alPlots.iterator();
		while (itt.hasNext()) {
			this.plot = (Area2D) itt.next();
			((DefaultListModel) this.jListPlots.getModel()).addElement(Integer.toString(this.plot.getNumber()));
		}
		this.jListPlots.setSelectedIndex(0);
		this.alTreeData = this.plot.getTreeList();
		((DefaultListModel) this.jListTrees.getModel()).clear();
		Iterator<?> it = this.alTreeData.iterator();
		while (it.hasNext()) {
			this.tree = (iTree) it.next();
			((DefaultListModel) this.jListTrees.getModel()).addElement(Integer.toString(this.tree.getTreeNumber()));
		}
		this.jListTrees.setSelectedIndex(0);
		// Runs last so that the texts set in initComponents are replaced by the ones for the
		// locale.
		RefreshLanguage(xparam.getLocale());
	}
	
	/**
	 * Sets every visible text of the window from the "MyResource" bundle for the given locale; a
	 * missing key makes getString throw MissingResourceException.
	 */
	public void RefreshLanguage(Locale locale) {
		this.jPanelMapBorder.setBorder(new TitledBorder(null
				, java.util.ResourceBundle.getBundle("MyResource", locale).getString("Plots")
				, TitledBorder.DEFAULT_JUSTIFICATION
				, TitledBorder.DEFAULT_POSITION
				, new Font("Dialog", Font.PLAIN, 12)));
		this.jButtonSave.setText(java.util.ResourceBundle.getBundle("MyResource", locale).getString("Save..."));	
		this.jListPlots.setToolTipText(java.util.ResourceBundle.getBundle("MyResource", locale).getString("Tree_Numbers"));
		this.jCheckBoxMapGrid.setText(java.util.ResourceBundle.getBundle("MyResource", locale).getString("Scale"));
		this.jPanelMapUtilities.setBorder(new TitledBorder(null
				, java.util.ResourceBundle.getBundle("MyResource", locale).getString("Map_Utilities")
				, TitledBorder.DEFAULT_JUSTIFICATION
				, TitledBorder.DEFAULT_POSITION
				, new Font("Dialog", Font.PLAIN, 12)));
		this.jTextFieldMapGrid.setToolTipText(java.util.ResourceBundle.getBundle("MyResource", locale).getString("Grid_Interval"));
		this.jCheckBoxMapDBHScale.setText(java.util.ResourceBundle.getBundle("MyResource", locale).getString("DBH_Scale"));
		this.jCheckBoxMapTreesOfInterest.setText(java.util.ResourceBundle.getBundle("MyResource", locale).getString("Show_Boundaries"));
		this.jSliderZoom.setToolTipText(java.util.ResourceBundle.getBundle("MyResource", locale).getString("Zoom"));
		this.jPanelMapStandCharacteristics.setBorder(new TitledBorder(null
				, java.util.ResourceBundle.getBundle("MyResource", locale).getString("Plot_Characteristics")
				, TitledBorder.DEFAULT_JUSTIFICATION
				, TitledBorder.DEFAULT_POSITION
				, new Font("Dialog", Font.PLAIN, 12)));		
		this.jPanelMapTreeCharacteristics.setBorder(new TitledBorder(null
				, java.util.ResourceBundle.getBundle("MyResource", locale).getString("Tree_Characteristics")
				, TitledBorder.DEFAULT_JUSTIFICATION
				, TitledBorder.DEFAULT_POSITION
				, new Font("Dialog", Font.PLAIN, 12)));
		this.jCheckBoxShowTree.setText(java.util.ResourceBundle.getBundle("MyResource", locale).getString("Show_Tree"));
		// jPanelMap already sits in the tabbed pane, and JTabbedPane removes a component's
		// existing tab before adding it again, so this relabels the single Map tab and does not
		// create a second one.
		this.jTabbedPanePlotObject.addTab(java.util.ResourceBundle.getBundle("MyResource", locale).getString("Map"), jPanelMap);
	}

	/**
	 * Creates all widgets and registers their listeners, then lays out jPanelMap: the map area in
	 * column 0 spans five rows, and column 1 holds the utilities in row 0, the plot list in row 1,
	 * the plot characteristics in row 3 and the tree characteristics in row 4.
	 */
	private void initComponents() {
		this.jTabbedPanePlotObject = new JTabbedPane();
		this.jPanelMap = new JPanel();
		// Needs plot already set by the constructor; later plot changes reach the map through
		// setPlot.
		this.screenMap = new ScreenMap(this.plot);
		this.screenMap.addMouseListener(new ScreenMapMouseListener());
		this.jPanelMapArea = new JPanel();
		this.jPanelMapBorder = new JPanel();
		this.jPanelMapBorder2 = new JPanel();
		this.jButtonSave = new JButton();
		this.jScrollPaneTreeList1 = new JScrollPane(this.jListTrees);
		this.jListPlots = new JList<>(new DefaultListModel());
		this.jListPlots.addListSelectionListener(new ListPlotsSelectionListener());
		this.jPanelMapUtilities = new JPanel();
		this.jPanelMapGrid = new JPanel();
		this.jCheckBoxMapGrid = new JCheckBox();
		this.jCheckBoxMapGrid.addActionListener(new GridActionListener());
		this.jTextFieldMapGrid = new JTextField();
		this.jTextFieldMapGrid.addActionListener(new GridActionListener());
		this.jPanelMapDBHScale = new JPanel();
		this.jCheckBoxMapDBHScale = new JCheckBox();
		this.jCheckBoxMapDBHScale.addActionListener(new DBHScaleActionListener());
		this.jTextFieldMapDBHScale = new JTextField();
		this.jTextFieldMapDBHScale.addActionListener(new DBHScaleActionListener());
		this.jCheckBoxMapTreesOfInterest = new JCheckBox();
		this.jCheckBoxMapTreesOfInterest.addActionListener(new TreeOfInterestActionListener());
		this.jPanelMapZoom = new JPanel();
		this.jSliderZoom = new JSlider();
		this.jSliderZoom.addChangeListener(new ZoomChangeListener());
		this.jPanelMapStandCharacteristics = new JPanel();
		this.jScrollPaneMapStandCharacteristics = new JScrollPane();
		this.jTextAreaMapStandCharacteristics = new JTextArea();
		this.jPanelMapTreeCharacteristics = new JPanel();
		this.jScrollPaneMapTreeCharacteristics = new JScrollPane();
		this.jTextAreaMapTreeCharacteristics = new JTextArea();
		this.jPanelMapGotoTree = new JPanel();
		this.jCheckBoxShowTree = new JCheckBox();
		this.jCheckBoxShowTree.addActionListener(new ShowTreeActionListener());
		this.jScrollPaneTreeList = new JScrollPane(this.jListTrees);
		this.jListTrees = new JList<>(new DefaultListModel());
		this.jListTrees.addListSelectionListener(new ListTreesSelectionListener());
		setClosable(true);
		setMaximizable(true);
		setResizable(true);
		try {
			// Asks for this frame to become the selected internal frame; if a listener vetoes, the
			// trace is printed and setup carries on.
			setSelected(true);
		} catch (PropertyVetoException e1) {
			e1.printStackTrace();
		}
		setVisible(true);
		addInternalFrameListener(new InternalFrameListener() {
			public void internalFrameActivated(InternalFrameEvent evt) {}
			public void internalFrameClosed(InternalFrameEvent evt) {}
			public void internalFrameClosing(InternalFrameEvent evt) {
				formInternalFrameClosing(evt);
			}
			public void internalFrameDeactivated(InternalFrameEvent evt) {}
			public void internalFrameDeiconified(InternalFrameEvent evt) {}
			public void internalFrameIconified(InternalFrameEvent evt) {}
			public void internalFrameOpened(InternalFrameEvent evt) {}
		});
		this.jPanelMap.setLayout(new GridBagLayout());
		this.jPanelMapArea.setLayout(new GridBagLayout());
		GridBagConstraints gridBagConstraints = new GridBagConstraints();
		gridBagConstraints.gridx = 0;
		gridBagConstraints.gridy = 0;
		gridBagConstraints.fill = GridBagConstraints.BOTH;
		gridBagConstraints.weightx = 1.0;
		gridBagConstraints.weighty = 1.0;
		// The map gets all spare space of its cell, with weights of 1 and BOTH fill.
		this.jPanelMapArea.add(screenMap, gridBagConstraints);
		this.jPanelMapArea.setBackground(new Color(255, 255, 255));
		this.jPanelMapArea.setBorder(new EtchedBorder());
		gridBagConstraints = new GridBagConstraints();
		gridBagConstraints.gridx = 0;
		gridBagConstraints.gridy = 0;
		gridBagConstraints.gridheight = 5;
		gridBagConstraints.fill = GridBagConstraints.BOTH;
		gridBagConstraints.weightx = 1.0;
		gridBagConstraints.weighty = 1.0;
		this.jPanelMap.add(this.jPanelMapArea, gridBagConstraints);
		this.jPanelMapBorder.setLayout(new GridBagLayout());
		this.jPanelMapBorder.setBorder(new TitledBorder(null, "Plots", TitledBorder.DEFAULT_JUSTIFICATION,
				TitledBorder.DEFAULT_POSITION, new Font("Dialog", Font.PLAIN, 12)));
		this.jButtonSave.setText("Save...");
		this.jButtonSave.addActionListener(new ActionListener() {
			public void actionPerformed(ActionEvent evt) {
				jButtonSaveActionPerformed(evt);
			}
		});
		this.jPanelMapBorder2.add(this.jButtonSave);
		gridBagConstraints = new GridBagConstraints();
		gridBagConstraints.gridx = 1;
		gridBagConstraints.gridy = 0;
		gridBagConstraints.fill = GridBagConstraints.HORIZONTAL;
		gridBagConstraints.anchor = GridBagConstraints.NORTHWEST;
		gridBagConstraints.weightx = 1.0;
		this.jPanelMapBorder.add(this.jPanelMapBorder2, gridBagConstraints);
		this.jScrollPaneTreeList1.setHorizontalScrollBarPolicy(ScrollPaneConstants.HORIZONTAL_SCROLLBAR_NEVER);
		this.jScrollPaneTreeList1.setPreferredSize(new Dimension(50, 80));
		this.jListPlots.setSelectionMode(ListSelectionModel.SINGLE_SELECTION);
		this.jListPlots.setToolTipText("Tree Numbers");
		this.jScrollPaneTreeList1.setViewportView(this.jListPlots);
		gridBagConstraints = new GridBagConstraints();
		gridBagConstraints.gridx = 0;
		gridBagConstraints.gridy = 0;
		gridBagConstraints.gridheight = 3;
		gridBagConstraints.fill = GridBagConstraints.BOTH;
		gridBagConstraints.weightx = 1.0;
		gridBagConstraints.weighty = 1.0;
		this.jPanelMapBorder.add(this.jScrollPaneTreeList1, gridBagConstraints);
		gridBagConstraints = new GridBagConstraints();
		gridBagConstraints.gridx = 1;
		gridBagConstraints.gridy = 1;
		gridBagConstraints.fill = GridBagConstraints.BOTH;
		gridBagConstraints.anchor = GridBagConstraints.NORTHWEST;
		this.jPanelMap.add(this.jPanelMapBorder, gridBagConstraints);
		this.jPanelMapUtilities.setLayout(new GridBagLayout());
		this.jPanelMapUtilities.setBorder(new TitledBorder(null, "Map Utilities",
				TitledBorder.DEFAULT_JUSTIFICATION, TitledBorder.DEFAULT_POSITION, new Font("Dialog", Font.PLAIN, 12)));
		this.jPanelMapUtilities.setMinimumSize(new Dimension(120, 90));
		this.jPanelMapUtilities.setPreferredSize(new Dimension(120, 90));
		this.jPanelMapGrid.setLayout(new FlowLayout(FlowLayout.LEFT, 0, 0));
		this.jCheckBoxMapGrid.setText("Scale");
		this.jPanelMapGrid.add(this.jCheckBoxMapGrid);
		// Default grid interval of 10; GridActionListener snaps whatever is typed here.
		this.jTextFieldMapGrid.setText("10");
		this.jTextFieldMapGrid.setToolTipText("Grid Interval");
		this.jTextFieldMapGrid.setPreferredSize(new Dimension(40, 20));
		this.jPanelMapGrid.add(this.jTextFieldMapGrid);
		gridBagConstraints = new GridBagConstraints();
		gridBagConstraints.gridx = 0;
		gridBagConstraints.gridy = 1;
		gridBagConstraints.anchor = GridBagConstraints.WEST;
		gridBagConstraints.weightx = 1.0;
		this.jPanelMapUtilities.add(this.jPanelMapGrid, gridBagConstraints);
		this.jPanelMapDBHScale.setLayout(new FlowLayout(FlowLayout.LEFT, 0, 0));
		// DBH scaling starts switched on with a 1 : 2 ratio, but the map only learns of it when
		// DBHScaleActionListener fires.
		this.jCheckBoxMapDBHScale.setSelected(true);
		this.jCheckBoxMapDBHScale.setText("DBH Scale  1 : ");
		this.jPanelMapDBHScale.add(this.jCheckBoxMapDBHScale);
		this.jTextFieldMapDBHScale.setText("2");
		this.jTextFieldMapDBHScale.setPreferredSize(new Dimension(25, 20));
		this.jPanelMapDBHScale.add(this.jTextFieldMapDBHScale);
		gridBagConstraints = new GridBagConstraints();
		gridBagConstraints.gridx = 1;
		gridBagConstraints.gridy = 0;
		gridBagConstraints.fill = GridBagConstraints.HORIZONTAL;
		gridBagConstraints.anchor = GridBagConstraints.WEST;
		gridBagConstraints.weightx = 1.0;
		this.jPanelMapUtilities.add(this.jPanelMapDBHScale, gridBagConstraints);
		this.jCheckBoxMapTreesOfInterest.setText("Show Boundaries");
		gridBagConstraints = new GridBagConstraints();
		gridBagConstraints.gridx = 1;
		gridBagConstraints.gridy = 1;
		gridBagConstraints.anchor = GridBagConstraints.WEST;
		this.jPanelMapUtilities.add(jCheckBoxMapTreesOfInterest, gridBagConstraints);
		this.jPanelMapZoom.setLayout(new FlowLayout(FlowLayout.LEFT, 0, 0));
		// The maximum is raised before the minimum so the model never has min above max. Setting
		// the minimum to 100 lifts the default value of 50 up to 100, which fires
		// ZoomChangeListener and sets the zoom to 1.0.
		this.jSliderZoom.setMaximum(2000);
		this.jSliderZoom.setMinimum(100);
		this.jSliderZoom.setToolTipText("Zoom");
		this.jSliderZoom.setPreferredSize(new Dimension(125, 30));
		this.jPanelMapZoom.add(jSliderZoom);
		gridBagConstraints = new GridBagConstraints();
		gridBagConstraints.gridx = 0;
		gridBagConstraints.gridy = 0;
		gridBagConstraints.anchor = GridBagConstraints.WEST;
		this.jPanelMapUtilities.add(this.jPanelMapZoom, gridBagConstraints);
		gridBagConstraints = new GridBagConstraints();
		gridBagConstraints.gridx = 1;
		gridBagConstraints.gridy = 0;
		gridBagConstraints.fill = GridBagConstraints.HORIZONTAL;
		gridBagConstraints.anchor = GridBagConstraints.NORTHWEST;
		this.jPanelMap.add(this.jPanelMapUtilities, gridBagConstraints);
		this.jPanelMapStandCharacteristics.setLayout(new GridBagLayout());
		this.jPanelMapStandCharacteristics.setBorder(new TitledBorder(null, "Plot Characteristics ",
				TitledBorder.DEFAULT_JUSTIFICATION, TitledBorder.DEFAULT_POSITION, new Font("Dialog", Font.PLAIN, 12)));
		this.jPanelMapStandCharacteristics.setMinimumSize(new Dimension(250, 48));
		// The preferred width of 150 is below the minimum of 250.
		this.jPanelMapStandCharacteristics.setPreferredSize(new Dimension(150, 45));
		this.jTextAreaMapStandCharacteristics.setEditable(false);
		this.jTextAreaMapStandCharacteristics.setFont(new Font("Courier New", Font.PLAIN, 12));
		this.jScrollPaneMapStandCharacteristics.setViewportView(this.jTextAreaMapStandCharacteristics);
		gridBagConstraints = new GridBagConstraints();
		gridBagConstraints.fill = GridBagConstraints.BOTH;
		gridBagConstraints.weightx = 1.0;
		gridBagConstraints.weighty = 1.0;
		this.jPanelMapStandCharacteristics.add(this.jScrollPaneMapStandCharacteristics, gridBagConstraints);
		gridBagConstraints = new GridBagConstraints();
		gridBagConstraints.gridx = 1;
		gridBagConstraints.gridy = 3;
		gridBagConstraints.fill = GridBagConstraints.BOTH;
		gridBagConstraints.anchor = GridBagConstraints.WEST;
		gridBagConstraints.weighty = 1.0;
		this.jPanelMap.add(this.jPanelMapStandCharacteristics, gridBagConstraints);
		this.jPanelMapTreeCharacteristics.setLayout(new GridBagLayout());
		this.jPanelMapTreeCharacteristics.setBorder(new TitledBorder(null,
				"Tree Characteristics ", TitledBorder.DEFAULT_JUSTIFICATION, TitledBorder.DEFAULT_POSITION,
				new Font("Dialog", Font.PLAIN, 12)));
		this.jPanelMapTreeCharacteristics.setMinimumSize(new Dimension(300, 84));
		this.jPanelMapTreeCharacteristics.setPreferredSize(new Dimension(270, 80));
		this.jScrollPaneMapTreeCharacteristics.setPreferredSize(new Dimension(150, 19));
		this.jTextAreaMapTreeCharacteristics.setEditable(false);
		this.jTextAreaMapTreeCharacteristics.setFont(new Font("Courier New", Font.PLAIN, 12));
		this.jScrollPaneMapTreeCharacteristics.setViewportView(this.jTextAreaMapTreeCharacteristics);
		gridBagConstraints = new GridBagConstraints();
		gridBagConstraints.gridx = 1;
		gridBagConstraints.gridy = 0;
		gridBagConstraints.gridheight = 3;
		gridBagConstraints.fill = GridBagConstraints.BOTH;
		gridBagConstraints.weightx = 1.0;
		gridBagConstraints.weighty = 1.0;
		this.jPanelMapTreeCharacteristics.add(this.jScrollPaneMapTreeCharacteristics, gridBagConstraints);
		this.jPanelMapGotoTree.setLayout(new FlowLayout(FlowLayout.LEFT, 0, 5));
		this.jPanelMapGotoTree.setBorder(new EmptyBorder(new Insets(1, 1, 1, 1)));
		this.jPanelMapGotoTree.setPreferredSize(new Dimension(10, 30));
		this.jCheckBoxShowTree.setText("Show Tree");
		this.jPanelMapGotoTree.add(this.jCheckBoxShowTree);
		gridBagConstraints = new GridBagConstraints();
		gridBagConstraints.gridx = 0;
		gridBagConstraints.gridy = 4;
		gridBagConstraints.gridwidth = 2;
		gridBagConstraints.fill = GridBagConstraints.HORIZONTAL;
		gridBagConstraints.anchor = GridBagConstraints.SOUTH;
		gridBagConstraints.weightx = 1.0;
		this.jPanelMapTreeCharacteristics.add(this.jPanelMapGotoTree, gridBagConstraints);
		this.jScrollPaneTreeList.setHorizontalScrollBarPolicy(ScrollPaneConstants.HORIZONTAL_SCROLLBAR_NEVER);
		this.jScrollPaneTreeList.setPreferredSize(new Dimension(50, 80));
		this.jListTrees.setSelectionMode(ListSelectionModel.SINGLE_SELECTION);
		this.jListTrees.setToolTipText("Tree Numbers");
		this.jScrollPaneTreeList.setViewportView(this.jListTrees);
		gridBagConstraints = new GridBagConstraints();
		gridBagConstraints.gridx = 0;
		gridBagConstraints.gridy = 0;
		gridBagConstraints.gridheight = 3;
		gridBagConstraints.fill = GridBagConstraints.BOTH;
		gridBagConstraints.weightx = 1.0;
		gridBagConstraints.weighty = 1.0;
		this.jPanelMapTreeCharacteristics.add(this.jScrollPaneTreeList, gridBagConstraints);
		gridBagConstraints = new GridBagConstraints();
		gridBagConstraints.gridx = 1;
		gridBagConstraints.gridy = 4;
		gridBagConstraints.fill = GridBagConstraints.BOTH;
		gridBagConstraints.anchor = GridBagConstraints.WEST;
		gridBagConstraints.weighty = 1.0;
		this.jPanelMap.add(this.jPanelMapTreeCharacteristics, gridBagConstraints);
		this.jTabbedPanePlotObject.addTab("Map", this.jPanelMap);
		getContentPane().add(this.jTabbedPanePlotObject, "Center");
		// Centres a 600 by 500 window on the screen; for example, a 1920 by 1080 screen gives x =
		// (1920 - 600) / 2 = 660 and y = (1080 - 500) / 2 = 290.
		Dimension screenSize = Toolkit.getDefaultToolkit().getScreenSize();
		setBounds((screenSize.width - 600) / 2, (screenSize.height - 500) / 2, 600, 500);
	}

	/**
	 * Saves the map as sObjectname + ".jpg" at the size given by setImageDimensions and not at its
	 * on-screen size. It stores the current size, resizes, saves with quality 1.0F, then restores
	 * the size and repaints so the window looks as it did.
	 */
	private void jButtonSaveActionPerformed(ActionEvent evt) {
		int n = this.screenMap.getSize().width;
		int m = this.screenMap.getSize().height;
		this.screenMap.setSize(this.imageX, this.imageY);
		this.screenMap.saveImage(this.sObjectname + ".jpg", 1.0F);
		this.screenMap.setSize(n, m);
		this.screenMap.repaint();
	}

	/**
	 * Rounds to whole pixels, e.g. 599.6 by 400.4 becomes 600 by 400; until this runs, a save uses
	 * a 0 by 0 size.
	 */
	public void setImageDimensions(double x, double y) {
		this.imageX = (int) Math.round(x);
		this.imageY = (int) Math.round(y);
	}
	
	/**
	 * Hides and disposes the frame, which releases its resources; the frame is not reused
	 * afterwards.
	 */
	private void formInternalFrameClosing(InternalFrameEvent evt) {
    	this.setVisible(false);
        this.dispose();
    }

	/**
	 * Fires both on ticking the Scale box and on pressing Enter in the interval field, so either
	 * one reapplies the grid.
	 */
	public class GridActionListener implements ActionListener {
		public GridActionListener() {
		}

		public void actionPerformed(ActionEvent evt) {
			// Text that is not a number makes parseDouble throw NumberFormatException here, before
			// the field or the map is changed.
			double dGridInterval = Double.parseDouble(jTextFieldMapGrid.getText());
			double maxside = 0;
			// maxside is the longest extent of the plot: the larger of the x and y maxima for a
			// rectangle, otherwise the plot is treated as a CircularPlot and the diameter is used.
			if (plot instanceof RectangularPlot) {
				RectangularPlot rp = (RectangularPlot) plot;
				maxside = Math.max(rp.getXmax(), rp.getYmax());
			}
			else {
				CircularPlot sp = (CircularPlot) plot;
				double radius = sp.getRadius();
				maxside = radius * 2;
			}
			// Intervals below 10 are raised to 10, then anything longer than the plot is cut to
			// half of maxside, so a 50-wide plot given 80 gets 25.
			if (dGridInterval < 10) {
				dGridInterval = 10;
			}
			if (dGridInterval > maxside) {
				dGridInterval = Util.round(maxside / 2, 0);
			}
			// round the interval to the nearest multiple of 5
			int i = 10;
			while (i < dGridInterval + 2.5)
				i += 5;
			dGridInterval = i - 5;
			// The snapped value is written back so the field always shows the interval the map
			// really uses.
			jTextFieldMapGrid.setText(Integer.toString((int) Util.round(dGridInterval, 0)));
			// The interval is sent even when the box is unchecked, so the map keeps it for when
			// the grid is turned on.
			if (jCheckBoxMapGrid.isSelected())
				screenMap.setGrid(true, dGridInterval);
			else
				screenMap.setGrid(false, dGridInterval);
		}
	}

	public class TreeOfInterestActionListener implements ActionListener {
		public TreeOfInterestActionListener() {
		}

		public void actionPerformed(ActionEvent evt) {
			if (jCheckBoxMapTreesOfInterest.isSelected()) {
				screenMap.showTreeOfInterest(true);
			} else
				screenMap.showTreeOfInterest(false);
		}
	}

	/**
	 * Like the grid, this runs on the checkbox and on Enter in the ratio field; the ratio is sent
	 * even when scaling is off.
	 */
	public class DBHScaleActionListener implements ActionListener {
		public DBHScaleActionListener() {
		}

		public void actionPerformed(ActionEvent evt) {
			double dDBHScale = Double.parseDouble(jTextFieldMapDBHScale.getText());
			if (jCheckBoxMapDBHScale.isSelected()) {
				screenMap.setDBHScale(true, dDBHScale);
			} else
				screenMap.setDBHScale(false, dDBHScale);
		}
	}

	public class ZoomChangeListener implements ChangeListener {
		public ZoomChangeListener() {
		}

		/**
		 * The slider works in hundredths, so its range 100 to 2000 gives a zoom factor of 1.0 to
		 * 20.0; a value of 250 becomes 2.5.
		 */
		public void stateChanged(ChangeEvent evt) {
			double dZoom = jSliderZoom.getValue();
			dZoom /= 100;
			screenMap.setZoom(dZoom);
		}
	}	

	public class ListTreesSelectionListener implements ListSelectionListener {
		public ListTreesSelectionListener() {}

		public void valueChanged(ListSelectionEvent evt) {
			// Acts only once the selection has settled, so a mouse drag over the list gives one
			// update and not one per row crossed.
			if (evt.getValueIsAdjusting() == false) {
				JList list = (JList) evt.getSource();
				int iIndexTreeDataList = list.getSelectedIndex();
				// With no selection, such as right after the list is cleared, the index is -1 and the
				// pane is emptied; ListPlotsSelectionListener also writes sText.
				if (iIndexTreeDataList >= 0) {
					// The row index is passed as the tree index; this holds because rows are added
					// in the order of alTreeData.
					sText = screenMap.prepareTreeOutput(iIndexTreeDataList, param);
				}
				jTextAreaMapTreeCharacteristics.setText(iIndexTreeDataList >= 0 ? sText : "");
				jTextAreaMapTreeCharacteristics.setCaretPosition(0);
				// The selected index is shown only while Show Tree is ticked; otherwise -1 is
				// sent.
				if (jCheckBoxShowTree.isSelected())
					screenMap.showTree(iIndexTreeDataList);
				else
					screenMap.showTree(-1);
			}
		}
	}

	public class ShowTreeActionListener implements ActionListener {
		public ShowTreeActionListener() {}

		/**
		 * Ticking the box shows the tree selected in the list at that moment; unticking sends -1.
		 */
		public void actionPerformed(ActionEvent evt) {
			if (jCheckBoxShowTree.isSelected()) {
				int iIndexTreeDataList = jListTrees.getSelectedIndex();
				screenMap.showTree(iIndexTreeDataList);
			} else
				screenMap.showTree(-1);
		}
	}

	public class ScreenMapMouseListener extends MouseAdapter {
		public ScreenMapMouseListener() {
		}

		/**
		 * A left click selects the tree nearest to the point and fills the tree pane, but the row
		 * selected in jListTrees is left as it was.
		 */
		public void mouseClicked(MouseEvent evt) {
			if ((evt.getModifiers() & InputEvent.BUTTON1_MASK) != 0) {
				iMouseX = evt.getX();
				iMouseY = evt.getY();
				screenMap.setMouseXY(iMouseX, iMouseY);
				int index = screenMap.findNearestTree();
				// This local sText hides the field of the same name, so a map click does not
				// change the shared text.
				String sText = screenMap.prepareTreeOutput(index, param);
				jTextAreaMapTreeCharacteristics.setText(sText);
				jTextAreaMapTreeCharacteristics.setCaretPosition(0);
				if (jCheckBoxShowTree.isSelected())
					screenMap.showTree(index);
				else
					screenMap.showTree(-1);
			}
			// A right double-click calls translate(true); a single right click does nothing in
			// this method.
			if (((evt.getModifiers() & InputEvent.BUTTON3_MASK) != 0) && (evt.getClickCount() == 2)) {
				screenMap.translate(true);
			}
		}

		/**
		 * Remembers where a right-button drag starts; mouseReleased uses this point as its origin.
		 */
		public void mousePressed(MouseEvent evt) {
			if ((evt.getModifiers() & InputEvent.BUTTON3_MASK) != 0) {
				iMouseX = evt.getX();
				iMouseY = evt.getY();
			}
		}

		/**
		 * Passes the start and end points of the right-button drag to the map, which moves the
		 * view by that offset.
		 */
		public void mouseReleased(MouseEvent evt) {
			if ((evt.getModifiers() & InputEvent.BUTTON3_MASK) != 0) {
				screenMap.translate(iMouseX, iMouseY
						, evt.getX(), evt.getY());
			}
		}
	}

	public class ListPlotsSelectionListener implements ListSelectionListener {
		public ListPlotsSelectionListener() {}

		/**
		 * Runs when a plot row is chosen, including the constructor's setSelectedIndex(0), and
		 * rebuilds everything that depends on the plot.
		 */
		public void valueChanged(ListSelectionEvent evt) {
			if (evt.getValueIsAdjusting() == false) {
				JList list = (JList) evt.getSource();
				int iIndexPlotList = list.getSelectedIndex();
				// With no row selected the index is -1, and List.get then throws
				// IndexOutOfBoundsException.
				plot = (Area2D) alPlots.get(iIndexPlotList);
				// The order matters: the map takes the new plot, is reinitialised, and only then
				// is asked for the plot text, so the text describes the new plot.
				screenMap.setPlot(plot);
				screenMap.initialise();
				sText = screenMap.preparePlotOutput();
				jTextAreaMapStandCharacteristics.setText(sText);
				jTextAreaMapStandCharacteristics.setCaretPosition(0);
				alTreeData = plot.getTreeList();
				((DefaultListModel) jListTrees.getModel()).clear();
				Iterator<?> it = alTreeData.iterator();
				while (it.hasNext()) {
					tree = (iTree) it.next();
					((DefaultListModel) jListTrees.getModel())
							.addElement(Integer.toString(tree.getTreeNumber()));
				}
				// Selecting the first tree fires ListTreesSelectionListener, so the tree pane
				// shows the first tree of the new plot; on an empty tree list the call selects
				// nothing and the pane stays empty.
				jListTrees.setSelectedIndex(0);
			}
		}
	}
}
