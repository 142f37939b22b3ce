/*
 * Holds the data of one incident report: topic and report identifiers, descriptive text, location,
 * media paths and flags, and encryption material (encrypted key, encrypted XML data, public key
 * file, secret key and parameter spec). The topic-id constructor also creates two single-count
 * latches, so one thread can block on them until another calls setCountDownLatch or
 * setCountDownLatch_NewReport. The class is Serializable. The latches and the parameter spec are
 * transient and come back null after deserialization, while the other instance fields, the secret
 * key included, are written with the object.
 */
package dorvato.common;

import java.io.Serializable;
import java.security.spec.AlgorithmParameterSpec;
import java.util.concurrent.CountDownLatch;

import javax.crypto.SecretKey;

public class Incident implements Serializable{

	/**
	 * Changing this value makes Incident objects serialized under the old value fail to
	 * deserialize with InvalidClassException.
	 */
	private static final long serialVersionUID = 1L;
	
	/**
	 * Both default to 0.0 because no constructor sets them, so they hold a position only after the
	 * setters run.
	 */
	private double location_latitute, location_longitute;
	
	/**
	 * Stays 0 unless the topic-id constructor sets it, since there is no setter.
	 */
	private long topic_id = 0;
	
	/**
	 * Stored as an int but widened to long by getReportId; every value set through
	 * setReportId(int) fits.
	 */
	private int report_id = 0;
	
	private String topic_title = null;
	private String title = null;
	private String location_name = null;
	private int media_type;
	private String date;
	private String media_link = null;
	private String description = null;
	private String reporter = null;
	private int verified;
	private String keyEnc = null;
	public String pubKeyFile = null;
	/**
	 * Boxed, so form_id can be null; it starts null, and setFormId can set it back to null.
	 */
	private Integer form_id = null, record_id;
	/**
	 * Starts at 0, but setImgRotation accepts null, so callers that unbox getImgRotation must
	 * handle null.
	 */
	public Integer imgRotation = 0;
	private String fileName = null;
	public String resOriginalMedia = null;
	public String bitmapPath = null;
	private String reportingTime = null;
	private String xmlDataEnc = null;
	/**
	 * Starts true, unlike the other flags, so a new Incident reports its media as deleted until
	 * setMediaDeleted(false) is called.
	 */
	public boolean mediaDeleted = true;
	private long offlineDataDeleted = 0;
	
	/**
	 * Sets only report_id. The latches stay null, so calling setCountDownLatch or
	 * setCountDownLatch_NewReport on such an instance throws NullPointerException.
	 */
	public Incident(int incidentId){
		report_id = incidentId;
	}
	
	public Incident(int report_id, String topic_title, String title, String location_name,
			String osm_date, int mediaType, String mediaLink, String reportDesc, int reportVerified, String reporterName){
		// Fills the fields a displayed report needs, with osm_date stored in date. Coordinates,
		// topic_id and the encryption fields keep their defaults.
		this.report_id = report_id;
        this.topic_title = topic_title;
        this.title = title;
        this.location_name = location_name;
        this.date = osm_date;
        this.media_type = mediaType;
        this.media_link = mediaLink;
        this.description = reportDesc;
        this.verified = reportVerified;
        this.reporter = reporterName;
	}
	
	public Incident(long topicId){
		this.topic_id = topicId;
		// Each latch starts at count 1, so a single countDown releases every waiting thread. Later
		// countDown calls leave the count at 0 and have no effect.
		this.cdl = new CountDownLatch(1);
		this.cdl_new_report = new CountDownLatch(1);
	}
    
    public void setBitmapPath(String bmPath){
    	this.bitmapPath = bmPath;
    }
    
    public String getBitmapPath(){
    	return this.bitmapPath;
    }
    
    /**
     * setCountDownLatch releases cdl and setCountDownLatch_NewReport releases cdl_new_report. Only
     * cdl has a getter, so code waiting on cdl_new_report must read the public field.
     */
    // Transient, as latches and parameter specs cannot be serialized.
    public transient CountDownLatch cdl, cdl_new_report;
    /**
     * Returns null for instances not built with the topic-id constructor, and for instances
     * restored by deserialization.
     */
    public CountDownLatch getCountDownLatch(){
    	return cdl;
    }
    
    /**
     * Needs a non-null latch. Only the topic-id constructor creates one, so any other instance
     * throws NullPointerException here.
     */
    public void setCountDownLatch_NewReport(){
    	cdl_new_report.countDown();
    }
    
    /**
     * Same precondition as setCountDownLatch_NewReport, applied to cdl.
     */
    public void setCountDownLatch(){
    	cdl.countDown();
    }
    
    /**
     * Defaults to false and, unlike the transient fields, survives serialization.
     */
    public boolean mediaEncryptedStatus = false;
    
    public void setMediaEncryptedStatus(boolean status){
    	this.mediaEncryptedStatus = status;
    }
    
    public boolean getMediaEncryptedStatus(){
    	return this.mediaEncryptedStatus;
    }
    
    /**
     * Because it is transient, a deserialized Incident needs setParamSpec again before the
     * parameters can be read.
     */
    public transient AlgorithmParameterSpec paramSpec;
    /**
     * Not transient, so the key is written along with the Incident; Key extends Serializable.
     */
    public SecretKey skey;
    
    public void setParamSpec(AlgorithmParameterSpec paramSpecParam){
    	this.paramSpec = paramSpecParam;
    }
    
    public void setSkey(SecretKey skeyParam){
    	this.skey = skeyParam;
    }
    
    public AlgorithmParameterSpec getParamSpec(){
    	return this.paramSpec;
    }
    
    public SecretKey getSkey(){
    	return this.skey;
    }
    
    public void setPublicKeyFile(String pubKey){
    	this.pubKeyFile = pubKey;
    }
    
    public void setImgRotation(Integer rotationVal){
    	imgRotation = rotationVal;
    }
    
    public String getPublicKeyFile(){
    	return this.pubKeyFile;
    }
    
    public Integer getImgRotation(){
    	return this.imgRotation;
    }
    
    public void setResOriginalMedia(String res){
    	this.resOriginalMedia = res;
    }
    
    public String getResOriginalMedia(){
    	return this.resOriginalMedia;
    }
    
    public void setReporter(String reporterName){
    	this.reporter = reporterName;
    }

    public String getReporter(){
    	return this.reporter;
    }
    
    public Integer getRecordId(){
    	return this.record_id;
    }
    
    public void setReportId(int reportId){
        this.report_id = reportId;
    }

    public long getReportId(){
    	return this.report_id;
    }

    public void setOfflineDeleted(long offlineDataDel){
        this.offlineDataDeleted = offlineDataDel;
    }

    public long getOfflineDeleted(){
    	return this.offlineDataDeleted;
    }
    
    public void setMediaDeleted(boolean mediaDel){
        this.mediaDeleted = mediaDel;
    }

    public boolean getMediaDeleted(){
    	return this.mediaDeleted;
    }
    
    public void setXmlDataEnc(String xmlDataEnc){
    	this.xmlDataEnc = xmlDataEnc;
    }
    
    public String getXmlDataEnc(){
    	return this.xmlDataEnc;
    }
    
    public void setReportingTime(String reporting_time){
    	this.reportingTime = reporting_time;
    }
    
    public String getReportingTime(){
    	return this.reportingTime;
    }
    
    public void setFileName(String file_name){
    	this.fileName = file_name;
    }
    
    public String getFileName(){
    	return this.fileName;
    }

    public void setLocationLongitute(double locationLong){
        this.location_longitute = locationLong;
    }

    public double getLocationLongitute(){
    	return this.location_longitute;
    }

    public void setLocationLatitute(double locationLati){
        this.location_latitute = locationLati;
    }

    public double getLocationLatitute(){
    	return this.location_latitute;
    }

    /**
     * Writes the same location_name field that getLocation reads and that the full constructor
     * fills.
     */
    public void setLocation(String location){
        this.location_name = location;
    }

    public long getTopicId(){
    	return this.topic_id ;
    }

    // ID of corresponding form
    public void setFormId(Integer formId){
        this.form_id = formId;
    }

    public Integer getFormId(){
    	return this.form_id;
    }

    public void setTitle(String incident_title){
        this.title = incident_title;
    }

    public String getTitle(){
    	return this.title;
    }

    public void setTopicTitle(String topic_title){
        this.topic_title = topic_title;
    }

    public String getTopicTitle(){
    	return this.topic_title;
    }
    
    public String getLocation(){
    	return this.location_name;
    }

    public void setDate(String locationDate){
        this.date = locationDate;
    }

    public String getDate(){
    	return this.date;
    }

    public void setMediaType(int mediaType){
        this.media_type = mediaType;
    }

    public int getMediaType(){
    	return this.media_type;
    }

    public void setMediaLink(String mediaLink){
        this.media_link = mediaLink;
    }

    public String getMediaLink(){
    	return this.media_link;
    }

    public void setDescription(String incident_desc){
        this.description = incident_desc;
    }

    public String getDescription(){
    	return this.description;
    }
    
    public void setVerified(int incident_verified){
        this.verified = incident_verified;
    }

    public int getVerified(){
    	return this.verified;
    }
    
    public void setKeyEncrypted(String key_enc){
        this.keyEnc = key_enc;
    }

    public String getKeyEncrypted(){
    	return this.keyEnc;
    }
    
	/**
	 * Null until set; it is public, so it can also be assigned directly without setSubmitAs.
	 */
	public String submitAs = null;

	public void setSubmitAs(String submitAs_param){
		this.submitAs = submitAs_param;
	}

	public String getSubmitAs(){
		return this.submitAs;
	}
	
}
