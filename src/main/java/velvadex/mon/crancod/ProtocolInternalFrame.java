/*
 * Keeps a running log of program messages in a text area and mirrors the whole log to an HTML file
 * after each write. A caller stores the next message and its red flag with setString, then calls
 * WriteProtocol, which adds a date/time stamp, appends the message and saves. setParameters must
 * be called before the first write, because saving reads the path name and locale from those
 * parameters. If saving fails, a localized problem line is appended to the log instead of the file
 * being updated.
 */
package velvadex.mon.crancod;

import java.io.BufferedWriter;
import java.io.FileWriter;
import java.lang.reflect.Method;
import java.text.DateFormat;
import java.util.Calendar;
import java.util.GregorianCalendar;
import java.util.Locale;
import java.util.ResourceBundle;

/**
 * <p>Internal frame to display program messages.</p>
 *
 */
public final class ProtocolInternalFrame extends javax.swing.JInternalFrame implements Observer
{
    private static final long serialVersionUID = 1L;
    /**
     * Default message that WriteProtocol appends if setString was never called.
     */
    private String text = "Nothing to report.";
    private velvadex.mon.crancod.Parameters param;
    private boolean Red ;
    /**
     * firstTime and oldPathName decide whether the saved file is opened on Windows; both are
     * updated only after a save that throws nothing.
     */
    private boolean firstTime = true;
    private String oldPathName = "";
    
    /**
     * Only stores the message and flag; nothing is shown until WriteProtocol runs, and a second
     * call before that replaces the first message.
     */
    public void setString(String text, boolean red)
    {
        this.text = text;
        this.Red = red;
    }
        
    public void setParameters (velvadex.mon.crancod.Parameters param)
    {
        this.param = param;
    }
    
    /** Creates new form ProtocolInternalFrame */
    public ProtocolInternalFrame() 
    {
        this.initComponents();
        
        // setMaximum can throw a veto exception; it is ignored, so the frame then keeps its normal
        // size.
        try 
        {
            this.setMaximum(true);
        } 
        catch (Exception e) {};
        
        // The area is editable, so text the user types becomes part of the log and is written to
        // the file on the next save, since saving reads getText.
        jTextAreaProtocol.setEditable(true);
    }
    
    /**
     *
     * Refresh language mode and replace all GUI text elements.
     */
    public void RefreshLanguage(Parameters param){
        Locale locale;
        // Language code 1 picks cy_CY, 2 picks de_DE, and any other value falls back to en_GB.
        if( param.getLanguage() == 1 ){
            locale = new Locale("cy", "CY");
        }
        else
        if( param.getLanguage() == 2 ){
            locale = new Locale("de", "DE");
        }
        else{
            locale = new Locale("en", "GB");
        }
        ResourceBundle msgr = ResourceBundle.getBundle("MyResource", locale);
        
        this.setTitle(msgr.getString("Protocol"));
    }
    
    public void WriteProtocol() 
    {
    	String dummy = "";
    	Calendar cal = new GregorianCalendar();
        cal.setTimeInMillis(System.currentTimeMillis());
        DateFormat df = DateFormat.getDateInstance(DateFormat.MEDIUM);
        // Stamp is the current date wrapped as blue and the current time wrapped as green, joined
        // by a slash.
        dummy = Util.returnHTMLColour("blue", df.format(cal.getTime()));
        df = DateFormat.getTimeInstance(DateFormat.MEDIUM);
        dummy += "/" + Util.returnHTMLColour("green", df.format(cal.getTime()));
        
    	// Appending rather than replacing keeps the full history, so every save rewrites all
    	// earlier messages too.
    	this.jTextAreaProtocol.append(Util.forceLineBreak(text , dummy, Red, 1));
        
        try
        {
            this.SaveProtocol(param);
        }
        catch (Exception e)
        {
        	Locale locale = param.getLocale();
        	String dummy1 = ResourceBundle.getBundle("MyResource", locale).getString("Problem_with_protocol_file") + " ";
        	
        	this.jTextAreaProtocol.append(dummy1 + "\n");
            
        }
    }
    
    public void DeleteTextInProtocol()
    {
        this.jTextAreaProtocol.setText("");
    }
    
    public void SaveProtocol(velvadex.mon.crancod.Parameters param) 
    {
    	// For a path name such as run3 the file is run3_protocol.html; FileWriter without append
    	// overwrites it on each save.
    	String filename = param.getPathName() + "_protocol.html";
        try (BufferedWriter os = new BufferedWriter(new FileWriter(filename)))
        {
            os.write(Util.createHTMLdocument(filename, this.jTextAreaProtocol.getText()));
            os.close();
            
            //open internet browser for HTML protocol
            String osName = System.getProperty("os.name");
            // Cutting the OS name to seven characters lets "Windows 10" match "Windows" and "Mac
            // OS X" match "Mac OS " with its trailing space.
            if (osName.length() > 7)
                osName = osName.substring(0,7);
            
            // On Windows the file is handed to the system handler only on the first successful
            // save, since firstTime is cleared afterwards.
            if((this.firstTime)&&(osName.compareToIgnoreCase("Windows")==0)&&(this.oldPathName!=param.getPathName()))
            {
            	Runtime.getRuntime().exec("rundll32 url.dll,FileProtocolHandler " + filename);
            }
            if(osName.compareToIgnoreCase("Mac OS ")==0)
            {
            	// The file manager class is looked up by reflection; if it cannot be found or
            	// invoked, the exception reaches the catch below and the problem line is appended.
            	Class fileMgr = Class.forName("com.apple.eio.FileManager");
            	Method openURL = fileMgr.getDeclaredMethod("openURL", String.class);
            	openURL.invoke(null, filename);
            }
            this.firstTime = false;
            this.oldPathName = param.getPathName();
            
        } 
        catch (Exception e) 
        {
        	Locale locale = param.getLocale();
        	String dummy1 = ResourceBundle.getBundle("MyResource", locale).getString("Problem_with_protocol_file") + " ";

        	this.jTextAreaProtocol.append(dummy1 + "\n");
        }
    }
    
    /** This method is called from within the constructor to
     * initialize the form.
     * WARNING: Do NOT modify this code. The content of this method is
     * always regenerated by the Form Editor.
     */
    private void initComponents() {//GEN-BEGIN:initComponents
        jScrollPane1 = new javax.swing.JScrollPane();
        jTextAreaProtocol = new javax.swing.JTextArea();

        getContentPane().setLayout(new java.awt.GridBagLayout());

        setMaximizable(true);
        setResizable(true);
        setTitle("Protocol");
        setVisible(true);
        jTextAreaProtocol.addInputMethodListener(new java.awt.event.InputMethodListener() {
            public void inputMethodTextChanged(java.awt.event.InputMethodEvent evt) {
                TextChanged(evt);
            }
            public void caretPositionChanged(java.awt.event.InputMethodEvent evt) {
            }
        });

        jScrollPane1.setViewportView(jTextAreaProtocol);
        jTextAreaProtocol.getAccessibleContext().setAccessibleParent(this);

        java.awt.GridBagConstraints gridBagConstraints1 = new java.awt.GridBagConstraints();
        gridBagConstraints1.gridx = 0;
        gridBagConstraints1.gridy = 0;
        gridBagConstraints1.fill = java.awt.GridBagConstraints.BOTH;
        // Internal padding adds 392 by 256 pixels to the scroll pane's preferred size, and the
        // weights let it take all extra space.
        gridBagConstraints1.ipadx = 392;
        gridBagConstraints1.ipady = 256;
        gridBagConstraints1.weightx = 1.0;
        gridBagConstraints1.weighty = 1.0;
        gridBagConstraints1.insets = new java.awt.Insets(3, 3, 3, 3);
        getContentPane().add(jScrollPane1, gridBagConstraints1);

    }//GEN-END:initComponents
    
    private void TextChanged(java.awt.event.InputMethodEvent evt) {//GEN-FIRST:event_TextChanged
    }//GEN-LAST:event_TextChanged
    
    
    // Variables declaration - do not modify//GEN-BEGIN:variables
    private javax.swing.JScrollPane jScrollPane1;
    private javax.swing.JTextArea jTextAreaProtocol;
    // End of variables declaration//GEN-END:variables
    
}
