/*
 * Stand-in for the telephone exchange (PBX) behind the connection core. Its
 * extensions, directories, mailboxes and profiles are read from a data file
 * and held in memory; a request that would ring a phone is written to the
 * Eclipse log instead.
 */
package com.evleren.operatorpanel.connectioncoreplugin.model;

import com.evleren.operatorpanel.connectioncoreplugin.Activator;
import com.evleren.operatorpanel.connectioncoreplugin.model.Profile.VoiceMailFolder;
import com.evleren.operatorpanel.connectioncoreplugin.model.Profile.VoiceMailItem;

import java.io.BufferedReader;
import java.io.IOException;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

import org.eclipse.core.runtime.IStatus;
import org.eclipse.core.runtime.Status;

/** The PBX. */
class Pbx {
	private final Map<String, Extension> extensions = new LinkedHashMap<String, Extension>();
	private final Map<String, ExtensionDirectory> directories = new LinkedHashMap<String, ExtensionDirectory>();
	private final List<VoiceMailItem> voiceMail = new ArrayList<VoiceMailItem>();
	private final List<Profile> profiles = new ArrayList<Profile>();

	/**
	 * Reads PBX data, in the format written at the top of data/sample.pbx.
	 * 
	 * @param reader
	 *            The data
	 */
	Pbx(BufferedReader reader) throws IOException, ParseException {
		List<String[]> records = new ArrayList<String[]>();
		for (String line = reader.readLine(); line != null; line = reader
				.readLine()) {
			if (!line.trim().isEmpty() && !line.trim().startsWith("#")) { //$NON-NLS-1$
				records.add(line.trim().split("\\|", -1)); //$NON-NLS-1$
			}
		}
		// Extensions first: the other records name them
		for (String[] record : records) {
			if (record[0].equals("extension")) { //$NON-NLS-1$
				extensions.put(record[1], new Extension(record[1], record[2]));
			}
		}
		SimpleDateFormat dateFormat = new SimpleDateFormat("yyyy-MM-dd HH:mm"); //$NON-NLS-1$
		for (String[] record : records) {
			switch (record[0]) {
			case "extension": //$NON-NLS-1$
				break;
			case "profile": //$NON-NLS-1$
				profiles.add(new Profile(this, record[1], extensions
						.get(record[2]), Boolean.parseBoolean(record[3]),
						record[4]));
				break;
			case "directory": //$NON-NLS-1$
				ExtensionDirectory directory = new ExtensionDirectory(record[1],
						Boolean.parseBoolean(record[2]));
				for (String number : record[3].split(",")) { //$NON-NLS-1$
					if (extensions.containsKey(number.trim())) {
						directory.addExtension(extensions.get(number.trim()));
					}
				}
				directories.put(directory.getName(), directory);
				break;
			case "voicemail": //$NON-NLS-1$
				voiceMail.add(new VoiceMailItem(record[1], VoiceMailFolder
						.valueOf(record[2]), record[3], record[4], record[5],
						record[6], dateFormat.parse(record[7]).getTime()));
				break;
			default:
				throw new IOException("Unknown PBX record: " + record[0]); //$NON-NLS-1$
			}
		}
	}

	List<Profile> getProfiles() {
		return profiles;
	}

	Map<String, Extension> getExtensions() {
		return extensions;
	}

	Map<String, ExtensionDirectory> getDirectories() {
		return directories;
	}

	/** @return The messages of a folder, of every mailbox */
	List<VoiceMailItem> getVoiceMail(VoiceMailFolder folder) {
		List<VoiceMailItem> items = new ArrayList<VoiceMailItem>();
		for (VoiceMailItem item : voiceMail) {
			if (item.folder == folder) {
				items.add(item);
			}
		}
		return items;
	}

	/** Moves a message to another folder, where it gets the lowest free id */
	void move(String mailbox, VoiceMailFolder from, VoiceMailFolder to,
			String id) {
		VoiceMailItem item = find(mailbox, from, id);
		if (item != null) {
			voiceMail.remove(item);
			voiceMail.add(copy(item, mailbox, to));
			updated(from);
			updated(to);
		}
	}

	void delete(String mailbox, VoiceMailFolder folder, String id) {
		VoiceMailItem item = find(mailbox, folder, id);
		if (item != null) {
			voiceMail.remove(item);
			updated(folder);
		}
	}

	/** Copies a message into the INBOX of another mailbox */
	void forward(String mailbox, String toMailbox, VoiceMailFolder folder,
			String id) {
		VoiceMailItem item = find(mailbox, folder, id);
		if (item != null) {
			voiceMail.add(copy(item, toMailbox, VoiceMailFolder.INBOX));
			updated(VoiceMailFolder.INBOX);
		}
	}

	void listen(String originatingExtension, String mailbox,
			VoiceMailFolder folder, String id) {
		log("Ring extension " + originatingExtension + " and play message " //$NON-NLS-1$ //$NON-NLS-2$
				+ id + " of mailbox " + mailbox + " folder " + folder); //$NON-NLS-1$ //$NON-NLS-2$
	}

	void originate(String originatingExtension, String number) {
		log("Ring extension " + originatingExtension + " and dial " + number); //$NON-NLS-1$ //$NON-NLS-2$
	}

	private void log(String request) {
		Activator.getDefault().getLog()
				.log(new Status(IStatus.INFO, Activator.PLUGIN_ID, request));
	}

	private VoiceMailItem find(String mailbox, VoiceMailFolder folder, String id) {
		for (VoiceMailItem item : voiceMail) {
			if (item.extension.equals(mailbox) && item.folder == folder
					&& item.id.equals(id)) {
				return item;
			}
		}
		return null;
	}

	private VoiceMailItem copy(VoiceMailItem item, String mailbox,
			VoiceMailFolder folder) {
		int id = 0;
		while (find(mailbox, folder, String.valueOf(id)) != null) {
			id++;
		}
		return new VoiceMailItem(mailbox, folder, String.valueOf(id),
				item.callerIdName, item.callerIdNumber, item.duration, item.time);
	}

	/** Tells every profile that a folder changed */
	private void updated(VoiceMailFolder folder) {
		for (Profile profile : profiles) {
			profile.voiceMailUpdated(folder);
		}
	}
}
