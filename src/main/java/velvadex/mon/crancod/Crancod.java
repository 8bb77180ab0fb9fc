/*
 * Builds the main application window: a desktop pane holding one protocol frame and any number of
 * plot frames, and a menu bar whose actions mostly forward to an iController created in the
 * constructor. jMenuComputations stays disabled until loadConfigurationFile reads a configuration
 * successfully; that method also closes every plot frame and binds the protocol frame to the new
 * parameters. After an analysis, jMenuVisu is shown only when the controller reports positive plot
 * dimensions and a non-zero analysis mode. Each plot frame is recorded three times at once, in a
 * list, in a title-keyed map and as a Window menu item. The closing listener keeps these three in
 * step, and the resize handler stretches the protocol frame and every listed plot frame to fill
 * the desktop.
 */
package velvadex.mon.crancod;

import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.util.ArrayList;
import java.util.Iterator;
import java.util.Locale;
import java.util.TreeMap;

import javax.swing.JFileChooser;
import javax.swing.JFrame;
import javax.swing.JMenuItem;
import javax.swing.UIManager;
import javax.swing.UnsupportedLookAndFeelException;
import javax.swing.event.InternalFrameEvent;
import javax.swing.event.InternalFrameListener;


/*
 * Crancod uses iController for performing data
 * analysis on an uploaded configuration file, creates the necessary
 * internal frames for plotting the data and a main window with menus
 * and a protocol window.
 * 
 */

public final class Crancod extends javax.swing.JFrame {
    
		private static final long serialVersionUID = 1L;

		// variables
		private PlotInternalFrame plotIntFrame;
    /**
     * The single protocol frame, created in initComponents and kept for the whole session;
     * loadConfigurationFile clears its text and gives it the new parameters rather than replacing
     * it.
     */
    private ProtocolInternalFrame protocol;
    /**
     * Open plot frames in creation order; the resize handler sizes exactly these, and the closing
     * listener removes a frame from it.
     */
    private ArrayList<PlotInternalFrame> listInternalFrames = new ArrayList<PlotInternalFrame>();
    /**
     * Maps a plot frame's title to the frame that a Window menu item with that text brings
     * forward; when two frames share a title, the later put wins, so the key then names the newer
     * frame.
     */
    private TreeMap<String, PlotInternalFrame> tmInternalFrames = new TreeMap<String, PlotInternalFrame>();
    /**
     * Created on first use and then reused, so each open dialog starts in the directory chosen
     * last time.
     */
    private javax.swing.JFileChooser fileChooserImport;
    /**
     * Receives nearly every menu action; its numeric arguments are passed through unchanged.
     */
    private iController controller;

    /** Creates the main window and initialises all components */
    public Crancod() {
        // Every menu field used in the next lines is created in initComponents, so it must run
        // first.
        initComponents();
        // Disables jMenuComputations until a configuration has been loaded.
        setMenuStatus( false );
        jMenuVisu.setVisible( false );
        jMenuItemSampling.setVisible( true );
        jMenuProcesses.setVisible(false);
        Reconstruct.setVisible( false );
        // The controller is built only after the menus and the protocol frame exist, and it is
        // handed this window.
        controller = new cController( this );
        
        controller.initialiseRandomNumberGenerator();
    }

    /**
     * Sets the window and menu texts for the locale held in param; most texts are looked up with
     * ResourceBundle.getBundle(bundle name, locale).getString(key), where both the bundle name and
     * the key are themselves read from Messages.
     */
    public void RefreshLanguage( Parameters param ){
        java.util.Locale locale = param.getLocale();
        // The title comes from Messages alone, so it does not follow the parameter locale.
        this.setTitle( Messages.getString("Crancod.0"));
        jMenuFile.setText(java.util.ResourceBundle.getBundle(Messages.getString("Crancod.1"),locale).getString(Messages.getString("Crancod.2")));
        jMenuItemOpen.setText(java.util.ResourceBundle.getBundle(Messages.getString("Crancod.3"),locale).getString(Messages.getString("Crancod.4")));
        jMenuItemExit.setText(java.util.ResourceBundle.getBundle(Messages.getString("Crancod.5"),locale).getString(Messages.getString("Crancod.6")));
        jMenuComputations.setText(java.util.ResourceBundle.getBundle(Messages.getString("Crancod.7"),locale).getString(Messages.getString("Crancod.8")));
        jMenuItemAnalyse.setText(java.util.ResourceBundle.getBundle(Messages.getString("Crancod.9"),locale).getString(Messages.getString("Crancod.10")));
        jMenuPoisson.setText(java.util.ResourceBundle.getBundle(Messages.getString("Crancod.11"),locale).getString(Messages.getString("Crancod.12")));
        jMenuItemPoissonTrueValues.setText(java.util.ResourceBundle.getBundle(Messages.getString("Crancod.13"),locale).getString(Messages.getString("Crancod.14")));
        jMenuItemHardCoreTrueValues.setText(java.util.ResourceBundle.getBundle(Messages.getString("Crancod.15"),locale).getString(Messages.getString("Crancod.16")));
        jMenuItemClusterTrueValues.setText(java.util.ResourceBundle.getBundle(Messages.getString("Crancod.17"),locale).getString(Messages.getString("Crancod.18")));
        jMenuItemPoissonReplications.setText(java.util.ResourceBundle.getBundle(Messages.getString("Crancod.19"),locale).getString(Messages.getString("Crancod.20")));
        jMenuItemHardCoreReplications.setText(java.util.ResourceBundle.getBundle(Messages.getString("Crancod.21"),locale).getString(Messages.getString("Crancod.22")));
        jMenuItemClusterReplications.setText(java.util.ResourceBundle.getBundle(Messages.getString("Crancod.23"),locale).getString(Messages.getString("Crancod.24")));
        jMenuVisu.setText(java.util.ResourceBundle.getBundle(Messages.getString("Crancod.25"),locale).getString(Messages.getString("Crancod.26")));
        jMenuHelp.setText(java.util.ResourceBundle.getBundle(Messages.getString("Crancod.27"),locale).getString(Messages.getString("Crancod.28")));
        jMenuItemAbout.setText(java.util.ResourceBundle.getBundle(Messages.getString("Crancod.29"),locale).getString(Messages.getString("Crancod.30")));
        jMenuWindow.setText(java.util.ResourceBundle.getBundle(Messages.getString("Crancod.31"),locale).getString(Messages.getString("Crancod.32")));
        jMenuItemProtocol.setText(java.util.ResourceBundle.getBundle(Messages.getString("Crancod.33"),locale).getString(Messages.getString("Crancod.34")));
        jMenuVisualise.setText(java.util.ResourceBundle.getBundle(Messages.getString("Crancod.35"),locale).getString(Messages.getString("Crancod.36")));
        jMenuProcesses.setText(java.util.ResourceBundle.getBundle(Messages.getString("Crancod.37"),locale).getString(Messages.getString("Crancod.38")));
        jMenuCluster.setText(java.util.ResourceBundle.getBundle(Messages.getString("Crancod.39"),locale).getString(Messages.getString("Crancod.40")));
        jMenuHardCore.setText(java.util.ResourceBundle.getBundle(Messages.getString("Crancod.41"),locale).getString(Messages.getString("Crancod.42")));
        Reconstruct.setText(java.util.ResourceBundle.getBundle(Messages.getString("Crancod.43"),locale).getString(Messages.getString("Crancod.44")));
        // Unlike its neighbours, this item's text is taken directly from Messages and does not go
        // through the locale bundle.
        jMenuSimuAnneal.setText( Messages.getString("Crancod.45") );
        jMenuItemSampling.setText(java.util.ResourceBundle.getBundle(Messages.getString("Crancod.46"),locale).getString(Messages.getString("Crancod.47")));
    }
    
    /** This method is called from within the constructor to
     * initialize the form.
     */
    private void initComponents() {//GEN-BEGIN:initComponents
        java.awt.GridBagConstraints gridBagConstraints;

        // The new desktop pane still has size 0 by 0, so the protocol bounds set next are zero;
        // they are corrected by formComponentResized on the first resize event.
        jDesktopPane = new javax.swing.JDesktopPane();
        protocol = new ProtocolInternalFrame();
        protocol.setBounds( 0, 0, jDesktopPane.getWidth(), jDesktopPane.getHeight() );
        jDesktopPane.add( protocol );
        jMenuBar = new javax.swing.JMenuBar();
        jMenuFile = new javax.swing.JMenu();
        jMenuItemOpen = new javax.swing.JMenuItem();
        jSeparator2 = new javax.swing.JSeparator();
        jMenuItemExit = new javax.swing.JMenuItem();
        jMenuComputations = new javax.swing.JMenu();
        jMenuItemAnalyse = new javax.swing.JMenuItem();
        jMenuProcesses = new javax.swing.JMenu();
        jMenuPoisson = new javax.swing.JMenu();
        jMenuItemPoissonTrueValues = new javax.swing.JMenuItem();
        jMenuItemPoissonReplications = new javax.swing.JMenuItem();
        jMenuHardCore = new javax.swing.JMenu();
        jMenuItemHardCoreTrueValues = new javax.swing.JMenuItem();
        jMenuItemHardCoreReplications = new javax.swing.JMenuItem();
        jMenuCluster = new javax.swing.JMenu();
        jMenuItemClusterTrueValues = new javax.swing.JMenuItem();
        jMenuItemClusterReplications = new javax.swing.JMenuItem();
        Reconstruct = new javax.swing.JMenu();
        jMenuSimuAnneal = new javax.swing.JMenuItem();
        jMenuItemSampling = new javax.swing.JMenuItem();
        jMenuVisu = new javax.swing.JMenu();
        jMenuVisualise = new javax.swing.JMenuItem();
        jMenuHelp = new javax.swing.JMenu();
        jMenuItemAbout = new javax.swing.JMenuItem();
        jMenuWindow = new javax.swing.JMenu();
        jMenuItemProtocol = new javax.swing.JMenuItem();

        // A GridBagLayout with fill BOTH and weights of 1.0, set further down, lets the desktop
        // pane take all space in the content pane.
        getContentPane().setLayout(new java.awt.GridBagLayout());
        
        // A missing or unreadable icon is printed and startup continues without an icon.
        try{
        	java.net.URL url = getClass().getResource( "Crancod.gif" );
        	java.awt.Image bild = getToolkit().getImage( url );
        	setIconImage( bild );
        }catch( Exception e ){ System.out.println( e ); }

        setTitle(Messages.getString("Crancod.48"));
        addComponentListener(new java.awt.event.ComponentAdapter() {
            public void componentResized(java.awt.event.ComponentEvent evt) {
                formComponentResized(evt);
            }
        });
        addWindowListener(new java.awt.event.WindowAdapter() {
            public void windowClosing(java.awt.event.WindowEvent evt) {
                exitForm(evt);
            }
        });

        gridBagConstraints = new java.awt.GridBagConstraints();
        gridBagConstraints.fill = java.awt.GridBagConstraints.BOTH;
        gridBagConstraints.weightx = 1.0;
        gridBagConstraints.weighty = 1.0;
        getContentPane().add(jDesktopPane, gridBagConstraints);

        jMenuFile.setText(Messages.getString("Crancod.49"));
        jMenuFile.addActionListener(new java.awt.event.ActionListener() {
            public void actionPerformed(java.awt.event.ActionEvent evt) {
                jMenuFileActionPerformed(evt);
            }
        });

        jMenuItemOpen.setText(Messages.getString("Crancod.50"));
        jMenuItemOpen.addActionListener(new java.awt.event.ActionListener() {
            public void actionPerformed(java.awt.event.ActionEvent evt) {
                jMenuItemOpenActionPerformed(evt);
            }
        });

        jMenuFile.add(jMenuItemOpen);

        jMenuFile.add(jSeparator2);

        jMenuItemExit.setText(Messages.getString("Crancod.51"));
        jMenuItemExit.addActionListener(new java.awt.event.ActionListener() {
            public void actionPerformed(java.awt.event.ActionEvent evt) {
                jMenuItemExitActionPerformed(evt);
            }
        });

        jMenuFile.add(jMenuItemExit);

        jMenuBar.add(jMenuFile);

        jMenuComputations.setText(Messages.getString("Crancod.52"));
        // Starts disabled; setMenuStatus enables it after a configuration has loaded.
        jMenuComputations.setEnabled(false);
        jMenuComputations.addActionListener(new java.awt.event.ActionListener() {
            public void actionPerformed(java.awt.event.ActionEvent evt) {
                CompPerformed(evt);
            }
        });

        jMenuItemAnalyse.setText(Messages.getString("Crancod.53"));
        jMenuItemAnalyse.addActionListener(new java.awt.event.ActionListener() {
            public void actionPerformed(java.awt.event.ActionEvent evt) {
                CalcPerformed(evt);
            }
        });

        jMenuComputations.add(jMenuItemAnalyse);

        jMenuProcesses.setText( Messages.getString("Crancod.55") );

        jMenuPoisson.setText( Messages.getString("Crancod.56") );

        // The three process submenus differ only in the number they pass to the controller: the
        // Poisson items pass 0, the hard-core items 1 and the cluster items 2.
        jMenuItemPoissonTrueValues.setText( Messages.getString("Crancod.57") );
        jMenuItemPoissonTrueValues.addActionListener(new java.awt.event.ActionListener() {
            public void actionPerformed(java.awt.event.ActionEvent evt) {
                PoissonTrueValuesPerformed(evt);
            }
        });

        jMenuPoisson.add(jMenuItemPoissonTrueValues);

        jMenuItemPoissonReplications.setText( Messages.getString("Crancod.58") );
        jMenuItemPoissonReplications.addActionListener(new java.awt.event.ActionListener() {
            public void actionPerformed(java.awt.event.ActionEvent evt) {
                PoissonReplicationsPerformed(evt);
            }
        });

        jMenuPoisson.add(jMenuItemPoissonReplications);

        jMenuProcesses.add(jMenuPoisson);

        jMenuHardCore.setText( Messages.getString("Crancod.59") );

        jMenuItemHardCoreTrueValues.setText( Messages.getString("Crancod.60") );
        jMenuItemHardCoreTrueValues.addActionListener(new java.awt.event.ActionListener() {
            public void actionPerformed(java.awt.event.ActionEvent evt) {
                HardCoreTrueValuesPerformed(evt);
            }
        });

        jMenuHardCore.add(jMenuItemHardCoreTrueValues);

        jMenuItemHardCoreReplications.setText( Messages.getString("Crancod.61") );
        jMenuItemHardCoreReplications.addActionListener(new java.awt.event.ActionListener() {
            public void actionPerformed(java.awt.event.ActionEvent evt) {
                HardCoreReplicationsPerformed(evt);
            }
        });

        jMenuHardCore.add(jMenuItemHardCoreReplications);

        jMenuProcesses.add(jMenuHardCore);

        jMenuCluster.setText( Messages.getString("Crancod.62") );

        jMenuItemClusterTrueValues.setText( Messages.getString("Crancod.63") );
        jMenuItemClusterTrueValues.addActionListener(new java.awt.event.ActionListener() {
            public void actionPerformed(java.awt.event.ActionEvent evt) {
                ClusterTrueValuesPerformed(evt);
            }
        });

        jMenuCluster.add(jMenuItemClusterTrueValues);

        jMenuItemClusterReplications.setText( Messages.getString("Crancod.64") );
        jMenuItemClusterReplications.addActionListener(new java.awt.event.ActionListener() {
            public void actionPerformed(java.awt.event.ActionEvent evt) {
                ClusterReplicationsPerformed(evt);
            }
        });

        jMenuCluster.add(jMenuItemClusterReplications);

        jMenuProcesses.add(jMenuCluster);

        jMenuComputations.add(jMenuProcesses);

        Reconstruct.setText( Messages.getString("Crancod.65") );

        jMenuSimuAnneal.setText( Messages.getString("Crancod.66") );
        jMenuSimuAnneal.addActionListener(new java.awt.event.ActionListener() {
            public void actionPerformed(java.awt.event.ActionEvent evt) {
                SimuAnnealPerformed(evt);
            }
        });

        Reconstruct.add(jMenuSimuAnneal);

        jMenuComputations.add(Reconstruct);

        jMenuItemSampling.setText( Messages.getString("Crancod.67") );
        jMenuItemSampling.addActionListener(new java.awt.event.ActionListener() {
            public void actionPerformed(java.awt.event.ActionEvent evt) {
                simulateSamplingPerformed(evt);
            }
        });

        jMenuComputations.add(jMenuItemSampling);

        jMenuBar.add(jMenuComputations);

        jMenuVisu.setText(Messages.getString("Crancod.68"));
        jMenuVisu.addActionListener(new java.awt.event.ActionListener() {
            public void actionPerformed(java.awt.event.ActionEvent evt) {
                jMenuVisuActionPerformed(evt);
            }
        });

        jMenuVisualise.setText(Messages.getString("Crancod.69"));
        jMenuVisualise.addActionListener(new java.awt.event.ActionListener() {
            public void actionPerformed(java.awt.event.ActionEvent evt) {
                VisuPerformed(evt);
            }
        });

        jMenuVisu.add(jMenuVisualise);

        jMenuBar.add(jMenuVisu);

        jMenuHelp.setText(Messages.getString("Crancod.70"));
        jMenuHelp.setName(Messages.getString("Crancod.71")); // NOI18N

        jMenuItemAbout.setText(Messages.getString("Crancod.72"));
        jMenuItemAbout.setName(Messages.getString("Crancod.73")); // NOI18N
        jMenuItemAbout.addActionListener(new java.awt.event.ActionListener() {
            public void actionPerformed(java.awt.event.ActionEvent evt) {
                AboutPerformed(evt);
            }
        });

        jMenuHelp.add(jMenuItemAbout);

        jMenuBar.add(jMenuHelp);

        jMenuWindow.setText(Messages.getString("Crancod.74"));

        jMenuItemProtocol.setText( Messages.getString("Crancod.75") );
        jMenuItemProtocol.addActionListener(new java.awt.event.ActionListener() {
            public void actionPerformed(java.awt.event.ActionEvent evt) {
                jMenuItemProtocolActionPerformed(evt);
            }
        });

        jMenuWindow.add(jMenuItemProtocol);

        jMenuBar.add(jMenuWindow);

        setJMenuBar(jMenuBar);

        // Centres a 708 by 527 window; on a 1920 by 1080 screen the origin is ((1920-708)/2,
        // (1080-527)/2) = (606, 276).
        java.awt.Dimension screenSize = java.awt.Toolkit.getDefaultToolkit().getScreenSize();
        setBounds((screenSize.width-708)/2, (screenSize.height-527)/2, 708, 527);
    }//GEN-END:initComponents

    private void simulateSamplingPerformed(java.awt.event.ActionEvent evt) {//GEN-FIRST:event_simulateSamplingPerformed
        controller.simulateSamples();
    }//GEN-LAST:event_simulateSamplingPerformed

    /**
     * Shows or hides jMenuVisu from outside this class.
     */
    public void toggleVisualisationVisible( boolean visible ){
        jMenuVisu.setVisible( visible );
    }

    private void SimuAnnealPerformed(java.awt.event.ActionEvent evt) {//GEN-FIRST:event_SimuAnnealPerformed
        controller.startSimuAnneal();
    }//GEN-LAST:event_SimuAnnealPerformed

    private void ClusterReplicationsPerformed(java.awt.event.ActionEvent evt) {//GEN-FIRST:event_ClusterReplicationsPerformed
        // The replications-only item passes 2 once, while the cluster true-values item below runs
        // calcTrueValues(2) and then calcReplications(2).
        controller.calcReplications( 2 );
    }//GEN-LAST:event_ClusterReplicationsPerformed

    private void ClusterTrueValuesPerformed(java.awt.event.ActionEvent evt) {//GEN-FIRST:event_ClusterTrueValuesPerformed
        // calcTrueValues is followed by calcReplications with the same process number, so this one
        // choice runs both steps in that order.
        controller.calcTrueValues( 2 );
        controller.calcReplications( 2 );
    }//GEN-LAST:event_ClusterTrueValuesPerformed

    private void HardCoreReplicationsPerformed(java.awt.event.ActionEvent evt) {//GEN-FIRST:event_HardCoreReplicationsPerformed
        controller.calcReplications( 1 );
    }//GEN-LAST:event_HardCoreReplicationsPerformed

    private void HardCoreTrueValuesPerformed(java.awt.event.ActionEvent evt) {//GEN-FIRST:event_HardCoreTrueValuesPerformed
        // Same two-step order as the cluster case, with process number 1.
        controller.calcTrueValues( 1 );
        controller.calcReplications( 1 );
    }//GEN-LAST:event_HardCoreTrueValuesPerformed

    private void VisuPerformed(java.awt.event.ActionEvent evt) {//GEN-FIRST:event_VisuPerformed
        // The frame title, the current path name with ".dat", becomes both the window menu text
        // and the map key.
        setInternalFrame( controller.getPathName() + ".dat" );
    }//GEN-LAST:event_VisuPerformed

    private void jMenuVisuActionPerformed(java.awt.event.ActionEvent evt) {//GEN-FIRST:event_jMenuVisuActionPerformed
    }//GEN-LAST:event_jMenuVisuActionPerformed

    private void PoissonTrueValuesPerformed(java.awt.event.ActionEvent evt) {//GEN-FIRST:event_PoissonTrueValuesPerformed
        // Same two-step order, with process number 0.
        controller.calcTrueValues( 0 );
        controller.calcReplications( 0 );
    }//GEN-LAST:event_PoissonTrueValuesPerformed

    private void PoissonReplicationsPerformed(java.awt.event.ActionEvent evt) {//GEN-FIRST:event_PoissonReplicationsPerformed
        controller.calcReplications( 0 );
    }//GEN-LAST:event_PoissonReplicationsPerformed

    private void AboutPerformed(java.awt.event.ActionEvent evt) {//GEN-FIRST:event_AboutPerformed
        // The dialog is modal (second argument true), so this call returns only after the dialog
        // is closed.
        new InfoDialog(new JFrame(), true, controller.getLocale()).setVisible(true);
    }//GEN-LAST:event_AboutPerformed

    /**
     * The controller runs the analysis first, because the three values tested next are read from
     * it afterwards.
     */
    private void CalcPerformed(java.awt.event.ActionEvent evt) {//GEN-FIRST:event_CalcPerformed
        controller.analyse();

        // the visualisation menu is only offered when there is something to plot
        boolean visualisation = controller.getDimensionVisX() > 0.0 && 
                                controller.getDimensionVisY() > 0.0 &&
                                controller.getAnalysisMode() != 0.0;
        // Example: dimensions 10.0 and 5.0 with mode 1.0 show jMenuVisu; if either dimension is
        // 0.0 or the mode is 0.0, the stratum is destroyed and jMenuVisu keeps its current
        // visibility.
        if( visualisation ) {
        	jMenuVisu.setVisible( true );
        }else{
            controller.destroyStratum();
        }
    }//GEN-LAST:event_CalcPerformed

    private void CompPerformed(java.awt.event.ActionEvent evt) {//GEN-FIRST:event_CompPerformed
    }//GEN-LAST:event_CompPerformed

    private void jMenuFileActionPerformed(java.awt.event.ActionEvent evt) {//GEN-FIRST:event_jMenuFileActionPerformed

    }//GEN-LAST:event_jMenuFileActionPerformed

    private void jMenuItemExitActionPerformed(java.awt.event.ActionEvent evt) {//GEN-FIRST:event_jMenuItemExitActionPerformed
        exitCrancod();
    }//GEN-LAST:event_jMenuItemExitActionPerformed

    /**
     * Selecting the protocol frame brings it to the front of the desktop.
     */
    private void jMenuItemProtocolActionPerformed(java.awt.event.ActionEvent evt) {//GEN-FIRST:event_jMenuItemProtocolActionPerformed
        try{
            protocol.setSelected( true );
        }catch( Exception e ) { }
    }//GEN-LAST:event_jMenuItemProtocolActionPerformed

    /**
     * The desktop is resized to the content pane first, because the protocol frame and the plot
     * frames take their sizes from the desktop.
     */
    private void formComponentResized(java.awt.event.ComponentEvent evt) {//GEN-FIRST:event_formComponentResized
        jDesktopPane.setBounds(0, 0, getContentPane().getWidth(), getContentPane().getHeight());
        protocol.setBounds( 0, 0, jDesktopPane.getWidth(), jDesktopPane.getHeight() );
        
        // Only frames still in listInternalFrames are resized; closed frames have already been
        // removed by PlotInternalFrameListener.
        Iterator it = listInternalFrames.iterator();
        while( it.hasNext() ){
            PlotInternalFrame plotInternalFrame = (PlotInternalFrame)it.next();
            plotInternalFrame.setBounds( 0, 0, jDesktopPane.getWidth(), jDesktopPane.getHeight() );
        }
    }//GEN-LAST:event_formComponentResized

    /**
     * Shows an open dialog limited to the configuration filter and returns a path string built
     * from the chooser's current directory, a separator text from Messages and the chosen file
     * name; cancelling throws a plain Exception for the caller to handle.
     */
    public final String setImportCFGFile( String DialogTitle, Locale locale ) throws Exception{
        FileFilterCfg FileFilter = new FileFilterCfg();
        FileFilter.setLocale( locale );
        // The chooser is made once with the accept-all filter turned off, so the configuration
        // filter is the only choice the dialog offers.
        if( fileChooserImport == null ){
            fileChooserImport = new JFileChooser();
            fileChooserImport.setAcceptAllFileFilterUsed( false );
        }
        // Removing the filters before adding one stops a new filter from being added on every
        // call.
        fileChooserImport.resetChoosableFileFilters();
        fileChooserImport.addChoosableFileFilter( FileFilter );
        fileChooserImport.setDialogTitle( DialogTitle );
        int iStatus = fileChooserImport.showOpenDialog( null );
        if( iStatus == JFileChooser.CANCEL_OPTION ) throw new Exception();
        // The path is built from the current directory rather than from the selected file's
        // parent.
        String Directory = fileChooserImport.getCurrentDirectory().getPath()+Messages.getString("Crancod.76");
        String osName = System.getProperty("os.name");
        osName = osName.substring( 0, 3 );
        int count = Directory.length();
        // When os.name starts with "Mac" (case ignored), the last character of the appended
        // separator text is replaced by "/".
        if( osName.compareToIgnoreCase("Mac")==0 )
            Directory = Directory.substring( 0, count-1 )+"/";
        String Filename = fileChooserImport.getSelectedFile().getName();
        Directory += Filename;

        return Directory;
    }

    private void jMenuItemOpenActionPerformed(java.awt.event.ActionEvent evt) {//GEN-FIRST:event_jMenuItemOpenActionPerformed
        controller.loadConfiguation();
    }//GEN-LAST:event_jMenuItemOpenActionPerformed
    
    /**
     * Loads a configuration through the controller and sets jMenuComputations from the outcome:
     * enabled on success, and on failure enabled only if the controller still holds parameters.
     */
    public void loadConfigurationFile(){
        boolean successful = false;
        // jMenuComputations stays disabled while the file is being read.
        setMenuStatus( false );
        // Records whether parameters existed before this load, so that a failed load only clears
        // parameters that it created itself.
        boolean already_there = controller.checkParameterState();
        try{
            successful = controller.readConfigurationFile();
            if( successful ){
                // Every open plot frame is closed, and its list, map and menu entries go with it.
                for( PlotInternalFrame frame : new ArrayList<PlotInternalFrame>( listInternalFrames ) ){
                    frame.doDefaultCloseAction();
                }
                // The protocol frame is cleared, registered as an observer of the new parameters
                // and handed them in this order, before the configuration is written back and the
                // texts are refreshed.
                protocol.DeleteTextInProtocol();
                controller.registerParameterObservers( protocol );
                protocol.setParameters( controller.getParameters() );
                controller.writeConfigurationFile();
                setMenuStatus( true );
                // jMenuVisu is hidden again, so visualising needs a new analysis of the new
                // configuration.
                jMenuVisu.setVisible( false );
                // Both this window and the protocol frame are refreshed for the locale of the
                // newly loaded parameters.
                this.RefreshLanguage( controller.getParameters() );
                protocol.RefreshLanguage( controller.getParameters() );
            }else{
                if( !successful && controller.checkParameterState() ) setMenuStatus( true );
                else setMenuStatus( false );
            }
        }catch( Exception e ){
            // When the load throws and no parameters existed before, the controller is reset to
            // having none; the menu state is then taken from whatever parameters remain.
            if( !already_there ) controller.setParameterNull();
            if( controller.checkParameterState() ) setMenuStatus( true );
            else setMenuStatus( false );
        }
    }

    /** Exit the Application */
    private void exitForm(java.awt.event.WindowEvent evt) {//GEN-FIRST:event_exitForm
        exitCrancod();
    }//GEN-LAST:event_exitForm

    /**
     * @param args the command line arguments
     */
    public static void main( String args[] ){
    	// If the system look and feel cannot be set, the default look and feel stays in effect and
    	// startup continues.
    	String nativeLF = UIManager.getSystemLookAndFeelClassName();
    	try{
    		UIManager.setLookAndFeel( nativeLF );
    	}catch ( InstantiationException | ClassNotFoundException | UnsupportedLookAndFeelException | IllegalAccessException e){
    	}
        Crancod crancod = new Crancod();
        crancod.setVisible( true );
    }

    /* Getter- und Setter-Methoden */

    public ProtocolInternalFrame getProtocolInternalFrame(){ return protocol; }
    
    /**
     * Opens a plot frame titled sObjectname for the controller's current parameters and stratum
     * and registers it in the list, the map and jMenuWindow; calling it twice with the same title
     * leaves two frames and two menu items, while the map keeps only the newer frame.
     */
    private final void setInternalFrame( String sObjectname ){

        // plotIntFrame always holds the most recently opened plot frame, even after that frame has
        // been closed.
        plotIntFrame = new PlotInternalFrame( controller.getParameters(), controller.getStratum() );
        // The listener is attached before the frame is shown, so closing it always updates the
        // list, the map and the menu.
        plotIntFrame.addInternalFrameListener( new PlotInternalFrameListener() );
        listInternalFrames.add( plotIntFrame );
        tmInternalFrames.put( sObjectname, plotIntFrame );
        // The new frame fills the desktop, matching the sizes set by formComponentResized.
        plotIntFrame.setBounds(0, 0, jDesktopPane.getWidth(), jDesktopPane.getHeight());
        jDesktopPane.add(plotIntFrame);
        try{ plotIntFrame.setSelected( true );
        plotIntFrame.setImageDimensions( controller.getDimensionVisX(), controller.getDimensionVisY() );
        }catch(Exception e){}
        // The menu item text equals the map key, which is how JMenuWindowActionListener finds the
        // frame again.
        JMenuItem item = new JMenuItem( sObjectname );
        item.addActionListener( new JMenuWindowActionListener() );
        jMenuWindow.add( item );
    }

    private final void exitCrancod(){
        System.exit( 0 );
    }

    /**
     * Only jMenuComputations is switched; the other menus keep their own visibility settings.
     */
    private final void setMenuStatus( boolean loadsuccess ){
        jMenuComputations.setEnabled( loadsuccess );
    }
    
    // Removes a closing plot frame from the frame list, the frame map and the window menu
    public class PlotInternalFrameListener implements InternalFrameListener{
        
        /**
         * The frame title identifies both the map entry and the menu item to remove; for example,
         * with frames F1 and F2 both titled "a.dat", closing F2 removes F2 from the list, deletes
         * the key, puts F1 back under "a.dat" and removes the first "a.dat" menu item.
         */
        public void internalFrameClosing(InternalFrameEvent i) {
            PlotInternalFrame plotIntFrame = (PlotInternalFrame) i.getSource();
            String sObjectname = plotIntFrame.getTitle();
                Iterator it = listInternalFrames.iterator();
                while( it.hasNext() ){
                    // The loop breaks right after the removal, so the iterator is not advanced
                    // after the list has changed.
                    if( plotIntFrame == (PlotInternalFrame) it.next() ){
                        listInternalFrames.remove( plotIntFrame );
                        break;
                    }
                }
                tmInternalFrames.remove( sObjectname );
                // If another open frame has the same title, the key is put back for it, so the
                // remaining menu item with that text still finds an open frame; with several
                // matches, the last one in list order wins.
                for( PlotInternalFrame other : listInternalFrames ){
                    if( java.util.Objects.equals( sObjectname, other.getTitle() ) ) tmInternalFrames.put( sObjectname, other );
                }
                // Only the first menu item whose text matches is removed, so duplicate titles lose
                // one item per closed frame.
                for( int i1=0; i1< jMenuWindow.getItemCount(); i1++ ){
                    JMenuItem item = jMenuWindow.getItem( i1 );
                    if( java.util.Objects.equals( sObjectname, item.getText() ) ){
                        jMenuWindow.remove( item );
                        break;
                    }
                }
        }

        public void internalFrameOpened(InternalFrameEvent i) {
        }

        public void internalFrameClosed(InternalFrameEvent i) {
        }

        public void internalFrameIconified(InternalFrameEvent i) {
        }

        public void internalFrameDeiconified(InternalFrameEvent i) {
        }

        public void internalFrameActivated(InternalFrameEvent i) {
        }

        public void internalFrameDeactivated(InternalFrameEvent i) {
        }
    }

    // Brings the plot frame named by the chosen window menu item to the front
    public class JMenuWindowActionListener implements ActionListener{
    
        /**
         * The frame is found by the item's text in tmInternalFrames, so with duplicate titles
         * every such item brings forward the frame that the map holds at that moment.
         */
        public void actionPerformed(ActionEvent e) {
            JMenuItem item = (JMenuItem) e.getSource();
            String sObjectname = item.getText();
            PlotInternalFrame plotIntFrame = tmInternalFrames.get( sObjectname );
            try{ plotIntFrame.setSelected( true );
            }catch(Exception ee){}
        }
    }
    
    /**
     * An empty title or the literal text "null" gives the base title alone; otherwise, for
     * example, "run1" gives the base title followed by " - [run1.cfg]".
     */
    public void changeApplicationTitle( String title ){
        if( !"".equals( title ) && !"null".equals( title ) )
            this.setTitle( Messages.getString("Crancod.48")+" - ["+title+".cfg]" );
        else
            this.setTitle( Messages.getString("Crancod.48") );
    }

    // Variablendeklarationen
    private javax.swing.JMenu Reconstruct;
    private javax.swing.JDesktopPane jDesktopPane;
    private javax.swing.JMenuBar jMenuBar;
    private javax.swing.JMenu jMenuCluster;
    private javax.swing.JMenu jMenuComputations;
    private javax.swing.JMenu jMenuFile;
    private javax.swing.JMenu jMenuHardCore;
    private javax.swing.JMenu jMenuHelp;
    private javax.swing.JMenuItem jMenuItemAbout;
    private javax.swing.JMenuItem jMenuItemPoissonReplications;
    private javax.swing.JMenuItem jMenuItemPoissonTrueValues;
    private javax.swing.JMenuItem jMenuItemHardCoreTrueValues;
    private javax.swing.JMenuItem jMenuItemHardCoreReplications;
    private javax.swing.JMenuItem jMenuItemClusterTrueValues;
    private javax.swing.JMenuItem jMenuItemClusterReplications;
    private javax.swing.JMenuItem jMenuItemAnalyse;
    private javax.swing.JMenuItem jMenuItemExit;
    private javax.swing.JMenuItem jMenuItemOpen;
    private javax.swing.JMenuItem jMenuItemProtocol;
    private javax.swing.JMenuItem jMenuItemSampling;
    private javax.swing.JMenu jMenuPoisson;
    private javax.swing.JMenu jMenuProcesses;
    private javax.swing.JMenuItem jMenuSimuAnneal;
    private javax.swing.JMenu jMenuVisu;
    private javax.swing.JMenuItem jMenuVisualise;
    private javax.swing.JMenu jMenuWindow;
    private javax.swing.JSeparator jSeparator2;
    // End of variables declaration//GEN-END:variables

}
