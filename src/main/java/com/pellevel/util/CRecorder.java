package com.pellevel.util;

import javax.microedition.lcdui.Command;
import javax.microedition.lcdui.CommandListener;
import javax.microedition.lcdui.Display;
import javax.microedition.lcdui.Displayable;
import javax.microedition.lcdui.Form;
import javax.microedition.media.Manager;
import javax.microedition.media.Player;
import javax.microedition.media.control.RecordControl;
import javax.microedition.midlet.MIDlet;
import javax.microedition.midlet.MIDletStateChangeException;

/**
 * Records microphone audio to a file; Record starts the capture and Stop finishes and saves it.
 */
public class CRecorder extends MIDlet implements CommandListener 
{

	private Player player;
	private Command recordCommand;
	private Command stopCommand ;
	private Command exitCommand ;
	private Display display = null;
	private Form form;
	private RecordControl recordControl;
	
	public CRecorder(){
	}
	
	public final void startApp() throws MIDletStateChangeException
	{
		display = Display.getDisplay(this);
		form = new Form("recorder");
		recordCommand  = new Command("record", Command.SCREEN,1);
		stopCommand = new Command("stop", Command.SCREEN,1);
		exitCommand = new Command("Exit", Command.SCREEN,1);
		form.addCommand(recordCommand);
		form.addCommand(stopCommand);
		form.addCommand(exitCommand);
		form.setCommandListener(this);
		display.setCurrent(form);
	}

	public final void pauseApp(){}

	public final void destroyApp(boolean arg0) throws MIDletStateChangeException {}

	public final void commandAction(Command command, Displayable dis)
	{
		if(command == recordCommand)
		{
			// Capture runs on its own thread so creating and realizing the player does not block
			// the command callback. It holds the MIDlet's lock while it sets the player up, so a
			// Stop meanwhile waits for it, and a Record while a player is held does nothing.
			new Thread(){
			public void run()
			{
				synchronized (CRecorder.this) {
				try {
				   if (player != null)
					   return;
				   player = Manager.createPlayer("capture://audio");
				   player.realize();
				   recordControl = (RecordControl) player.getControl("RecordControl");
				   if(recordControl != null){
				   // A record location must be set before startRecord, or starting the recording
				   // fails.
				   recordControl.setRecordLocation("file:///root1/audio.amr");
					recordControl.startRecord();
					player.start();
					// Recording continues after this pause; only the stop command ends it. The wait
					// lets go of the lock, so Stop is not held up by it.
					CRecorder.this.wait(5 * 1000);
					System.out.println("recording");
				   }
				} catch (Exception e) { e.printStackTrace();}
				}
			}
			}.start();
			}

		if(command == stopCommand)
		{
			// Recording is stopped and committed to write the file, then the player is closed to
			// free the device, also when stopping or committing fails. If no recording was
			// started, player is null and the exception is dropped.
			synchronized (this) {
			try {
					player.stop();
					recordControl.stopRecord();
					recordControl.commit();
					System.out.println("stopped");
			}
			  catch (Exception e) {}
			finally {
				if (player != null) {
				    player.close();
				    player = null;
				}
			}
			}
		}

		if(command == exitCommand)
		{
			// A recording still running is saved and its device freed, as Stop does.
			commandAction(stopCommand, dis);
			notifyDestroyed();
		}
	}
}
