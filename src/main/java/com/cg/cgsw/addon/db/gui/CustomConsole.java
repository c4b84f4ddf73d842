package com.cg.cgsw.addon.db.gui;

import java.awt.BorderLayout;
import java.awt.Color;
import java.awt.Dialog;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.io.IOException;
import java.io.OutputStream;
import java.io.PrintStream;

import javax.swing.ImageIcon;
import javax.swing.JCheckBox;
import javax.swing.JFrame;
import javax.swing.JPanel;
import javax.swing.JScrollPane;
import javax.swing.JTextArea;

/**
 * The Class that generates the simulated Window
 * 
 * This class creates a consol output on a windows JFrame window
 * 
 */
public class CustomConsole extends JFrame implements ActionListener
{
   /** SerialVersionNr */
	private static final long serialVersionUID = 6944178354569211279L;
	
   /**
    * The inner CustomOutStream writes to this text area.
    */
   final JTextArea textArea = new JTextArea();
   JCheckBox cbAppend = null;
   /**
    * true means auto-scroll to the newest text. Checking "Scroll Lock" sets it to false.
    */
   boolean appendText = true;
   
   /**
    * Constructor CustomConsole
    * 
    * Custom Console is the costructor for the console window
    */
   public CustomConsole()
   {
      setBounds(10, 10, 800, 300);
      setLayout(new BorderLayout());
      add(new JScrollPane(textArea), BorderLayout.CENTER);
      setIconImage(new ImageIcon(getClass().getClassLoader().getResource("images/window_black.png")).getImage());

      //Create the panel with the button
      JPanel buttonPanel = new JPanel();
      buttonPanel.setLayout(new BorderLayout());
      
      // Create the "Scroll Lock" checkbox.
      cbAppend = new JCheckBox();
      cbAppend.setText("Scroll Lock");
      cbAppend.setActionCommand("cbAppend");
      cbAppend.addActionListener(this);
      buttonPanel.add(cbAppend, BorderLayout.EAST);
      
      //Add the panel to the frame and set the default close operation to dispose
      add(buttonPanel, BorderLayout.SOUTH);
      // Disposing only closes the window. System.out and System.err stay redirected to this
      // console's stream.
      setDefaultCloseOperation(DISPOSE_ON_CLOSE);
      
      // Excluded from modal blocking, so the console stays usable while a dialog is open.
      setModalExclusionType(Dialog.ModalExclusionType.APPLICATION_EXCLUDE);
      setTitle("Derby-Listener Konsole");
      
      //persists the error and info message output in the console window in the textArea
      CustomOutStream custom = new CustomOutStream();
      // custom was created before redirection, so its stdOut holds the original System.out.
      // Creating it after setOut would make every write loop back into itself.
      System.setErr(new PrintStream(custom));
      System.setOut(new PrintStream(custom));

      //Background color and font color
      textArea.setBackground(new Color(0, 20, 82));
      textArea.setForeground(Color.white);
      
      //The outputs should not be editable
      textArea.setEditable(false);
   }

   /**
    * CustomOutStream is a special custom OutputStream<br>
    * This stream redirects all text that would have been written to Stdout from system Outputstream to the Textarea of the Console window 
    */
   public class CustomOutStream extends OutputStream {
   	// Gets the system Output stream
	   PrintStream stdOut = System.out;
	   
	 
	   
	@Override
	public void write(byte[] b, int off, int len) throws IOException {
		// Bytes are decoded with the platform default charset, one write call at a time.
		String str = new String(b, off, len);
		//appends message to textarea
		 textArea.append(str);
		 //scrolls to the end unless scroll lock is active
		 if(appendText) {
			 // Moving the caret to the end scrolls the view to the latest output.
			 textArea.setCaretPosition(textArea.getText().length());
		 }
		 //appends message to system outstream
		 stdOut.append(str);
	}

	@Override
	public void write(byte[] b) throws IOException {
		write(b, 0, b.length);
	}
	@Override
	public void write(int b) throws IOException {
	   // Single bytes funnel into write(byte[], int, int), so all output goes through one path.
	   write(new byte[]{(byte)b});
	}
   }
   
	//Handles user interaction for the "Scroll Lock" check box
	@Override
	public void actionPerformed(ActionEvent e) {
		if(e.getActionCommand().equalsIgnoreCase("cbAppend")) {
			if(cbAppend.isSelected()) {
				appendText = false;
			} else {
				appendText = true;
				// Releasing scroll lock jumps to the end immediately instead of waiting for new
				// output.
				textArea.setCaretPosition(textArea.getText().length());
			}
		}			
	}
}
