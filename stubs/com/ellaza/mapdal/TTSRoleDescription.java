// Stand-in for the map engine's TTS voice description: one installed voice style.
package com.ellaza.mapdal;

/**
 * 语音风格描述。
 */
public final class TTSRoleDescription {

	public final int id;
	public final String name;
	/** 语音文件名,null表示默认语音 */
	private final String fileName;
	public final int type;

	public TTSRoleDescription(int id, String name, String fileName, int type) {
		this.id = id;
		this.name = name;
		this.fileName = fileName;
		this.type = type;
	}

	public String getFileName() {
		return fileName;
	}
}
