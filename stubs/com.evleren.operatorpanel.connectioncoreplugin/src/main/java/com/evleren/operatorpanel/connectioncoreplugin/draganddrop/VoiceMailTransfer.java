/*
 * Stand-in for the Operator Panel connection core: the transfer type of a
 * dragged voice mail message.
 */
package com.evleren.operatorpanel.connectioncoreplugin.draganddrop;

import com.evleren.operatorpanel.connectioncoreplugin.model.Profile.VoiceMailFolder;
import com.evleren.operatorpanel.connectioncoreplugin.model.Profile.VoiceMailItem;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.io.IOException;

import org.eclipse.swt.dnd.ByteArrayTransfer;
import org.eclipse.swt.dnd.TransferData;

/** Carries a VoiceMailItem as bytes. */
public class VoiceMailTransfer extends ByteArrayTransfer {
	private static final String TYPE_NAME = "operatorpanel-voicemail-item"; //$NON-NLS-1$
	private static final int TYPE_ID = registerType(TYPE_NAME);
	private static final VoiceMailTransfer instance = new VoiceMailTransfer();

	private VoiceMailTransfer() {
	}

	/** @return The one instance */
	public static VoiceMailTransfer getInstance() {
		return instance;
	}

	@Override
	protected String[] getTypeNames() {
		return new String[] { TYPE_NAME };
	}

	@Override
	protected int[] getTypeIds() {
		return new int[] { TYPE_ID };
	}

	@Override
	protected boolean validate(Object object) {
		return object instanceof VoiceMailItem;
	}

	@Override
	protected void javaToNative(Object object, TransferData transferData) {
		if (!validate(object) || !isSupportedType(transferData)) {
			return;
		}
		VoiceMailItem item = (VoiceMailItem) object;
		ByteArrayOutputStream bytes = new ByteArrayOutputStream();
		try (DataOutputStream out = new DataOutputStream(bytes)) {
			out.writeUTF(item.extension);
			out.writeUTF(item.folder.name());
			out.writeUTF(item.id);
			out.writeUTF(item.callerIdName);
			out.writeUTF(item.callerIdNumber);
			out.writeUTF(item.duration);
			out.writeLong(item.time);
		} catch (IOException e) {
			return;
		}
		super.javaToNative(bytes.toByteArray(), transferData);
	}

	@Override
	protected Object nativeToJava(TransferData transferData) {
		byte[] bytes = (byte[]) super.nativeToJava(transferData);
		if (bytes == null) {
			return null;
		}
		try (DataInputStream in = new DataInputStream(new ByteArrayInputStream(
				bytes))) {
			return new VoiceMailItem(in.readUTF(), VoiceMailFolder.valueOf(in
					.readUTF()), in.readUTF(), in.readUTF(), in.readUTF(),
					in.readUTF(), in.readLong());
		} catch (IOException | IllegalArgumentException e) {
			return null;
		}
	}
}
