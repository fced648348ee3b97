/*
 * Interface with accessors for a gun slot and an attachment type.
 */
package com.minefen.scp5ktacz.refit;

import com.tacz.guns.api.item.attachment.AttachmentType;

public interface UnloadAttachmentAccess {
	int pneuma$gunSlot();
	AttachmentType pneuma$attachmentType();
}
