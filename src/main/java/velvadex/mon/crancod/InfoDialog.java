/*
 * Shows a fixed-size information dialog, centred on the screen, holding an image, a large title
 * and several text lines at absolute positions. The constructor builds the widgets first and then
 * calls RefreshLanguage. That call sets the title and fills five labels from the MyResource bundle
 * for the given locale, so the literal texts set in initComponents last only until then. Closing
 * the window hides and disposes it.
 */
package velvadex.mon.crancod;

import java.awt.Dimension;
import java.awt.Font;
import java.awt.Frame;
import java.awt.Image;
import java.awt.Toolkit;
import java.awt.event.WindowAdapter;
import java.awt.event.WindowEvent;
import java.net.URL;
import java.util.Locale;
import java.util.ResourceBundle;

import javax.swing.ImageIcon;
import javax.swing.JDialog;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.SwingConstants;

public final class InfoDialog extends JDialog {

	private static final long serialVersionUID = 1L;
	

    public InfoDialog(Frame parent, boolean modal, Locale locale) {
        super(parent, modal);  
        // Must run before RefreshLanguage, which writes into the labels created here.
        initComponents();
        RefreshLanguage(locale);
    }

    /**
     * Can be called again after a locale change. The bundle is looked up for each label, and a
     * missing key throws MissingResourceException.
     */
    public void RefreshLanguage(Locale locale){
    	jLabel1.setText("Crancod 1.4");
		jLabel2.setText(ResourceBundle.getBundle("MyResource", locale).getString("InfoLabel2"));
		jLabel3.setText(ResourceBundle.getBundle("MyResource", locale).getString("InfoLabel3"));
		jLabel4.setText(ResourceBundle.getBundle("MyResource", locale).getString("InfoLabel4"));
		jLabel5.setText(ResourceBundle.getBundle("MyResource", locale).getString("InfoLabel5"));
		jLabel6.setText(ResourceBundle.getBundle("MyResource", locale).getString("InfoLabel6"));
	}    

    private void initComponents() {
        jLabel1 = new JLabel();
        jLabel2 = new JLabel();
        jLabel4 = new JLabel();
        jLabel5 = new JLabel();
        jLabel6 = new JLabel();
		jLabel8 = new JLabel();
		jLabel9 = new JLabel();
		jLabel3 = new JLabel();
        jPanel1 = new JPanel();

        // With a null layout every component is placed by setBounds, so sizes do not adapt to text
        // length or font.
        getContentPane().setLayout(null);

        setResizable(false);
        addWindowListener(new WindowAdapter() {
            @Override
            public void windowClosing(WindowEvent evt) {
                closeDialog(evt);
        }});
        // The image is found relative to this class's package; any exception is printed and the
        // panel stays empty.
        try	{
          URL url =
               getClass().getResource("Crancod.jpg");
              Image bild =
                getToolkit().getImage(url);
              ImageIcon pic =
                new ImageIcon(bild);
				jPanel1.add(new JLabel(pic));
        }
		catch(Exception e)	{
		  System.out.println(e);
		}

        getContentPane().add(jPanel1);
        // Reserves a 124×92 area at the top left for the picture.
        jPanel1.setBounds(10,10,124,92);
		jPanel1.setVisible(true);
		jPanel1.repaint();

		jLabel1.setFont(new Font("Dialog", Font.BOLD, 36));
        jLabel1.setText("Crancod 1.4");
        getContentPane().add(jLabel1);
        jLabel1.setBounds(140, 60, 206, 47);

        // The texts of labels 2 to 6 set below are overwritten by RefreshLanguage right after
        // construction.
        jLabel2.setFont(new Font("MS Sans Serif", Font.PLAIN, 12));
        jLabel2.setText("A Program for the Analysis and Reconstruction");
        jLabel2.setMaximumSize(new Dimension(150, 16));
        jLabel2.setMinimumSize(new Dimension(150, 16));
        jLabel2.setPreferredSize(new Dimension(150, 16));
        jLabel2.setHorizontalTextPosition(SwingConstants.CENTER);
        getContentPane().add(jLabel2);
        jLabel2.setBounds(80, 120, 425, 16);

        jLabel4.setFont(new Font("Dialog", Font.PLAIN, 11));
        jLabel4.setText("Copyright © 2004-2012  Prof. Dr. Max Mustermann.");
        getContentPane().add(jLabel4);
        jLabel4.setBounds(90, 190, 300, 15);

        jLabel5.setFont(new Font("Dialog", Font.PLAIN, 11));
        jLabel5.setText("All rights reserved.");
        getContentPane().add(jLabel5);
        jLabel5.setBounds(150, 210, 250, 15);

        jLabel6.setFont(new Font("Dialog", Font.PLAIN, 11));
        jLabel6.setText("Developed at Bern University of Applied Sciences, Bern.");
        getContentPane().add(jLabel6);
        jLabel6.setBounds(90, 230, 310, 15);

        // Labels 8 and 9 hold only a space, are 3 px wide, and no method updates them.
        jLabel8.setFont(new Font("Dialog", Font.BOLD, 10));
        jLabel8.setText(" ");
        getContentPane().add(jLabel8);
        jLabel8.setBounds(199, 129, 3, 14);

        jLabel9.setFont(new Font("Dialog", Font.BOLD, 10));
        jLabel9.setText(" ");
        getContentPane().add(jLabel9);
        jLabel9.setBounds(199, 159, 3, 14);

        jLabel3.setFont(new Font("MS Sans Serif", Font.PLAIN, 12));
        jLabel3.setText("of Spatial Forest Structure.");
        jLabel3.setHorizontalTextPosition(SwingConstants.CENTER);
        getContentPane().add(jLabel3);
        jLabel3.setBounds(120, 140, 425, 16);


		Dimension screenSize = Toolkit.getDefaultToolkit().getScreenSize();
        // Centres a 400×300 window; on a 1920×1080 screen its origin is (760, 390).
        setBounds((screenSize.width-400)/2, (screenSize.height-300)/2, 400, 300);
    }

    private void closeDialog(WindowEvent evt) {
        // Hides first, then releases the window's native resources.
        setVisible(false);
        dispose();
    }
	
	
	// Variables declaration 
    private JLabel jLabel1;
    private JLabel jLabel2;
    private JLabel jLabel3;
    private JLabel jLabel4;
    private JLabel jLabel5;
    private JLabel jLabel6;
	private JLabel jLabel8;
	private JLabel jLabel9;
    private JPanel jPanel1;
    // End of variables declaration

}
