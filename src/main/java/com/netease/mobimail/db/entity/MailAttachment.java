/*
 * Describes one MIME part of a message, such as an HTML or text body, an inline part or an
 * attachment, and persists it as JSON. The part kind is a PartType stored as its numeric code
 * under "type", and the is/set pairs each test or assign one kind. Whether a part counts as
 * downloaded depends on its kind: inline parts and attachments also need a local file that
 * FileManager reports as present. parseJson fills defaults for a missing size, download flag and
 * type, and toJson writes every field back under the same keys.
 */
package com.netease.mobimail.db.entity;

import com.netease.mobimail.data.FileManager;

import org.json.JSONException;
import org.json.JSONObject;

public class MailAttachment extends JsonModel {
	private String partId;
	private String name;
	private String fileName;
	private String localFileName;
	private String contentType;
	private String encoding;
	private String charset;
	/**
	 * Starts at 0 rather than null, and parseJson restores 0 when the size key is missing.
	 */
	private Long size = Long.valueOf(0L);
	private String contentId;
	private boolean downloaded =false;
	/**
	 * UNKNOWN for a new object, but parseJson uses INLINE when the type key is absent.
	 */
	private PartType partType=PartType.UNKNOWN;
	private String preview;	

	public String getPartId() {
		return partId;
	}

	public void setPartId(String partId) {
		this.partId = partId;
	}

	public String getName() {
		return name;
	}

	public void setName(String name) {
		this.name = name;
	}

	public String getFileName() {
		return fileName;
	}

	public void setFileName(String fileName) {
		this.fileName = fileName;
	}

	public String getLocalFileName() {
		return this.localFileName;
	}

	public void setLocalFileName(String fileName) {
		this.localFileName=fileName;
	}
	
	public String getContentType() {
		return contentType;
	}

	public void setContentType(String contentType) {
		this.contentType = contentType;
	}

	public String getEncoding() {
		return encoding;
	}

	public void setEncoding(String encoding) {
		this.encoding = encoding;
	}

	public Long getSize() {
		return size;
	}

	public void setSize(Long size) {
		this.size = size;
	}

	public String getContentId() {
		return contentId;
	}

	public void setContentId(String contentId) {
		this.contentId = contentId;
	}
	
	
	/**
	 * Missing or null values read as false.
	 */
	private boolean readBoolean(JSONObject eleJson, String key){
		Object value = JsonUtils.getJsonValue(eleJson,key,JsonValueType.BOOLEAN);
		return value==null?false:((Boolean)value).booleanValue();
	}	

	public boolean isDownloaded() {
		// For inline parts and attachments the flag alone is not enough: localFileName must be set
		// and the file must exist, so deleting the file makes this false again. Body parts rely on
		// the flag only.
		if(this.partType.equals(PartType.INLINE)||this.partType.equals(PartType.ATTACHMENT)){
			return this.downloaded&&this.localFileName!=null&&FileManager.fileExists(this.localFileName);
		}else{
			return this.downloaded;
		}
	}

	public void setDownloaded(boolean downloaded) {
		this.downloaded = downloaded;
	}

	public boolean isHtmlContent() {
		return PartType.HTML_CONTENT.equals(this.partType);
	}

	public void setHtmlContent() {
		setPartType(PartType.HTML_CONTENT);
	}

	public boolean isTextContent() {
		return PartType.TEXT_CONTENT.equals(this.partType);
	}

	public void setTextContent() {
		setPartType(PartType.TEXT_CONTENT);
	}

	public boolean isAttachment() {
		return PartType.ATTACHMENT.equals(this.partType);
	}

	public void setAttachment() {
		setPartType(PartType.ATTACHMENT);
	}
	
	public boolean isInline() {
		return PartType.INLINE.equals(this.partType);
	}
	
	public void setInline() {
		setPartType(PartType.INLINE);
	}
	
	public boolean isUnknownType(){
		return PartType.UNKNOWN.equals(this.partType);
	}

	public void setPartType(PartType partType) {
		this.partType = partType;
	}

	public String getCharset() {
		return charset;
	}

	public void setCharset(String charset) {
		this.charset = charset;
	}
	

	public String getPreview() {
		return preview;
	}

	public void setPreview(String preview) {
		this.preview = preview;
	}

	@Override
	public void parseJson(JSONObject json) {
		if(json!=null){
			setPartId((String)JsonUtils.getJsonValue(json, "partId", JsonValueType.STRING));
			setName((String)JsonUtils.getJsonValue(json,"name",JsonValueType.STRING));
			setFileName((String)JsonUtils.getJsonValue(json,"fileName",JsonValueType.STRING));
			setLocalFileName((String)JsonUtils.getJsonValue(json,"localFileName",JsonValueType.STRING));
			setContentType((String)JsonUtils.getJsonValue(json,"contentType",JsonValueType.STRING));		
			setEncoding((String)JsonUtils.getJsonValue(json,"encoding",JsonValueType.STRING));
			// A missing size becomes 0, keeping the field non-null for toJson.
			Object size = JsonUtils.getJsonValue(json, "size", JsonValueType.LONG);
			if(size!=null){
				setSize((Long)size);
			}else{
				setSize(Long.valueOf(0));
			}
			setContentId((String)JsonUtils.getJsonValue(json,"contentId",JsonValueType.STRING));					
			setDownloaded(readBoolean(json,"isDownload"));	
			// A record without a type key is read as INLINE; an unknown code becomes UNKNOWN
			// through PartType.fromCode.
			Object partType = JsonUtils.getJsonValue(json, "type", JsonValueType.INT);		
			if(partType==null){
				setPartType(PartType.INLINE);
			}else{
				setPartType(PartType.fromCode(((Integer)partType).intValue()));
			}
			
			setCharset((String) JsonUtils.getJsonValue(json, "charset", JsonValueType.STRING));
			setPreview((String) JsonUtils.getJsonValue(json, "preview", JsonValueType.STRING));
		}
	}

	@Override
	public JSONObject toJson(JSONObject json) {
		try{
			json.put("partId", this.partId);
			json.put("name", this.name);
			json.put("fileName", this.fileName);
			json.put("localFileName", this.localFileName);
			json.put("contentType", this.contentType);
			json.put("encoding", this.encoding);
			json.put("size", this.size);
			json.put("contentId",this.contentId);
			json.put("isDownload", this.downloaded);
			// The kind is stored as its code so parseJson can map it back; "isDownload" keeps the
			// raw flag, not the file check of isDownloaded.
			json.put("type", this.partType.getCode());
			json.put("preview", this.preview);
			json.put("charset", this.charset);
		}catch (JSONException e){
			throw sneakyThrow(wrapException(e));
		}
		return json;
	}

	// Rethrows a checked exception without declaring it.
	@SuppressWarnings("unchecked")
	private static <T extends Throwable> RuntimeException sneakyThrow(Throwable t) throws T {
		throw (T) t;
	}
}
