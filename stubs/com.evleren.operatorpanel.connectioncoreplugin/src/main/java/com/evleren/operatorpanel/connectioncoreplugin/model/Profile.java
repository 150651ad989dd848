/*
 * Stand-in for the Operator Panel connection core: a profile, the operator's
 * connection to the PBX, with the PBX's voice mail and the requests the
 * operator sends.
 */
package com.evleren.operatorpanel.connectioncoreplugin.model;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.Objects;

import org.eclipse.core.runtime.ListenerList;
import org.eclipse.jface.util.IPropertyChangeListener;
import org.eclipse.jface.util.PropertyChangeEvent;

/** A profile of the connection core. */
public class Profile {

	/** State of the connection to the PBX */
	public enum ConnectionStatus {
		CONNECTED, DISCONNECTED
	}

	/** Voice mail folders of a mailbox */
	public enum VoiceMailFolder {
		INBOX, OLD, WORK, FAMILY, FRIENDS
	}

	/** A voice mail message */
	public static class VoiceMailItem {
		/** Mailbox */
		public final String extension;
		public final VoiceMailFolder folder;
		public final String id;
		public final String callerIdName;
		public final String callerIdNumber;
		/** Duration as text */
		public final String duration;
		/** Date and time in milliseconds */
		public final long time;

		public VoiceMailItem(String extension, VoiceMailFolder folder,
				String id, String callerIdName, String callerIdNumber,
				String duration, long time) {
			this.extension = extension;
			this.folder = folder;
			this.id = id;
			this.callerIdName = callerIdName;
			this.callerIdNumber = callerIdNumber;
			this.duration = duration;
			this.time = time;
		}

		@Override
		public boolean equals(Object obj) {
			if (!(obj instanceof VoiceMailItem)) {
				return false;
			}
			VoiceMailItem item = (VoiceMailItem) obj;
			return extension.equals(item.extension) && folder == item.folder
					&& id.equals(item.id)
					&& callerIdName.equals(item.callerIdName)
					&& callerIdNumber.equals(item.callerIdNumber)
					&& duration.equals(item.duration) && time == item.time;
		}

		@Override
		public int hashCode() {
			return Objects.hash(extension, folder, id);
		}
	}

	private final Pbx pbx;
	private final String name;
	private final Extension originatingExtension;
	private final boolean canViewEveryone;
	private final String outsideLinePrefix;
	private ConnectionStatus connectionStatus = ConnectionStatus.CONNECTED;
	private final ListenerList<IPropertyChangeListener> listeners = new ListenerList<IPropertyChangeListener>();

	Profile(Pbx pbx, String name, Extension originatingExtension,
			boolean canViewEveryone, String outsideLinePrefix) {
		this.pbx = pbx;
		this.name = name;
		this.originatingExtension = originatingExtension;
		this.canViewEveryone = canViewEveryone;
		this.outsideLinePrefix = outsideLinePrefix;
	}

	/** @return Name of the profile */
	public String getName() {
		return name;
	}

	/** @param listener Told of changes to the profile */
	public void addProfileModificationListener(IPropertyChangeListener listener) {
		listeners.add(listener);
	}

	/** @param listener No longer told of changes to the profile */
	public void removeProfileModificationListener(
			IPropertyChangeListener listener) {
		listeners.remove(listener);
	}

	/**
	 * @param refresh
	 *            Whether to ask the PBX again; the stand-in holds the PBX's
	 *            voice mail in memory, so it is always current
	 * @return Messages of the INBOX folder
	 */
	public List<VoiceMailItem> getInboxVoiceMail(boolean refresh) {
		return getVoiceMail(VoiceMailFolder.INBOX);
	}

	/** @see #getInboxVoiceMail(boolean) */
	public List<VoiceMailItem> getOldVoiceMail(boolean refresh) {
		return getVoiceMail(VoiceMailFolder.OLD);
	}

	/** @see #getInboxVoiceMail(boolean) */
	public List<VoiceMailItem> getWorkVoiceMail(boolean refresh) {
		return getVoiceMail(VoiceMailFolder.WORK);
	}

	/** @see #getInboxVoiceMail(boolean) */
	public List<VoiceMailItem> getFamilyVoiceMail(boolean refresh) {
		return getVoiceMail(VoiceMailFolder.FAMILY);
	}

	/** @see #getInboxVoiceMail(boolean) */
	public List<VoiceMailItem> getFriendsVoiceMail(boolean refresh) {
		return getVoiceMail(VoiceMailFolder.FRIENDS);
	}

	/** @return Messages of a folder; none while disconnected */
	private List<VoiceMailItem> getVoiceMail(VoiceMailFolder folder) {
		return connectionStatus == ConnectionStatus.CONNECTED ? pbx
				.getVoiceMail(folder) : new ArrayList<VoiceMailItem>();
	}

	/** @return The operator's own extension, or null */
	public Extension getSelectedOriginatingExtension() {
		return originatingExtension;
	}

	/** @return The PBX's extensions by number */
	public Map<String, Extension> getRemoteExtensions() {
		return Collections.unmodifiableMap(pbx.getExtensions());
	}

	/** @return The PBX's extension directories by name */
	public Map<String, ExtensionDirectory> getExtensionDirectories() {
		return Collections.unmodifiableMap(pbx.getDirectories());
	}

	/** @return Whether the operator may see every extension */
	public boolean canViewEveryone() {
		return canViewEveryone;
	}

	/** Asks the PBX to move a message to another folder */
	public void moveVoiceMailAction(String mailbox, String fromFolder,
			String toFolder, String id) {
		pbx.move(mailbox, folder(fromFolder), folder(toFolder), id);
	}

	/** Asks the PBX to delete a message */
	public void deleteVoiceMailAction(String mailbox, String folder, String id) {
		pbx.delete(mailbox, folder(folder), id);
	}

	/** Asks the PBX to copy a message to the INBOX of another mailbox */
	public void forwardVoiceMailAction(String mailbox, String toMailbox,
			String folder, String id) {
		pbx.forward(mailbox, toMailbox, folder(folder), id);
	}

	/** Asks the PBX to play a message to an extension */
	public void listenToVoiceMailAction(String originatingExtension,
			String mailbox, String folder, String id) {
		pbx.listen(originatingExtension, mailbox, folder(folder), id);
	}

	/**
	 * Asks the PBX to call a number from an extension.
	 * 
	 * @param outsideLine
	 *            Whether to dial the outside-line prefix first
	 */
	public void originateInsideAction(String originatingExtension,
			String number, boolean outsideLine) {
		pbx.originate(originatingExtension, outsideLine ? outsideLinePrefix
				+ number : number);
	}

	/**
	 * Sets the state of the connection. While disconnected the profile has no
	 * voice mail; connected again, it shows the PBX's voice mail anew.
	 * 
	 * @param status
	 *            New state
	 */
	public void setConnectionStatus(ConnectionStatus status) {
		ConnectionStatus oldStatus = connectionStatus;
		connectionStatus = status;
		if (oldStatus != status) {
			firePropertyChange("connectionStatusChange", oldStatus, status); //$NON-NLS-1$
			for (VoiceMailFolder folder : VoiceMailFolder.values()) {
				voiceMailUpdated(folder);
			}
		}
	}

	/** Tells the listeners that a folder changed, while connected */
	void voiceMailUpdated(VoiceMailFolder folder) {
		if (connectionStatus == ConnectionStatus.CONNECTED) {
			firePropertyChange(folder.toString().toLowerCase(Locale.ROOT)
					+ "VoiceMailUpdated", null, null); //$NON-NLS-1$
		}
	}

	private void firePropertyChange(String property, Object oldValue,
			Object newValue) {
		PropertyChangeEvent event = new PropertyChangeEvent(this, property,
				oldValue, newValue);
		for (IPropertyChangeListener listener : listeners) {
			listener.propertyChange(event);
		}
	}

	private static VoiceMailFolder folder(String name) {
		return VoiceMailFolder.valueOf(name.toUpperCase(Locale.ROOT));
	}
}
