/*
 * Holds the record for one media item: a mutation code, id, file name, creation time, GPS values,
 * address, weather details and remarks. Two fields carry rules of their own. setMutatie will not
 * replace an "I" code except with an empty string. The remarks keep a saved copy, so an edit can
 * be undone with rollbackTextRemarks or kept with commitTextRemarks. Items sort by ascending id.
 */
package adlog.more.transport.model;

public class mediainfo implements Comparable<mediainfo> {
	
	private static final String LOG_SOURCE = mediainfo.class.getSimpleName() + ": ";
	
	private String mutatie;
	private long   id;
	private String filename;
	/**
	 * Boxed Long, like the two GPS fields, so these may be null when no value is known.
	 */
	private Long   createdtt;
	private Long   gpslongitude;
	private Long   gpslatitude;
	private String address1;
	private String address2;
	private String postalcode;
	private String place;
	private String region;
	private String country;
	private String weathercondition;
	private String temperature;
	private String humidity;
	private String windcondition;
	private String weathericonpath;
	private String textremarks;
	/**
	 * Snapshot of the remarks, taken in the constructor and at each commitTextRemarks, which
	 * rollbackTextRemarks restores.
	 */
	private String previousremarks;
	
	public mediainfo(String aMutatie, long aId, String aFileName, Long aCreateDTT, Long aGPSLongitude, Long aGPSLatitude,
			String aAddress1, String aAddress2, String aPostalCode, String aPlace, String aRegion, String aCountry,
			String aCondition, String aTemperature, String aHumidity,
			String aWindcondition, String aWeatherIconPath, String aTextRemarks) {

		this.mutatie = aMutatie;
		this.id = aId;
		this.filename = aFileName;
		this.createdtt = aCreateDTT;
		this.gpslongitude = aGPSLongitude;
		this.gpslatitude = aGPSLatitude;
		this.address1 = aAddress1;
		this.address2 = aAddress2;
		this.postalcode = aPostalCode;
		this.place = aPlace;
		this.region = aRegion;
		this.country = aCountry;
		this.weathercondition = aCondition;
		this.temperature = aTemperature;
		this.humidity = aHumidity;
		this.windcondition = aWindcondition;
		this.weathericonpath = aWeatherIconPath;
		this.textremarks = aTextRemarks;
		// Starting the snapshot equal to the remarks makes a rollback before any commit restore
		// the value passed to the constructor.
		this.previousremarks = this.textremarks;
	}

	public String getMutatie() { return this.mutatie; }

	/**
	 * Example traces: current "U" and new "D" gives "D"; current "I" and new "U" keeps "I";
	 * current "I" and new "" gives "". The check ignores case, so "i" is also kept. A null current
	 * code throws NullPointerException. When the current code is not "I" the second test is
	 * skipped, so a null new value is stored.
	 */
	public void setMutatie(String aMutatie) { 
		if (!this.mutatie.equalsIgnoreCase("I") 
				|| aMutatie.equalsIgnoreCase("")) {
			this.mutatie = aMutatie; 
		}
	}

	public long getId() { return this.id; }

	public void setId(long aId) {
		this.id = aId;
	}
	
	public String getFileName() { return this.filename; }
	
	public void setFileName(String aFileName) { this.filename = aFileName; }
	
	public Long getCreateDTT() { return this.createdtt; }
	
	public void setCreateDTT(Long aCreateDTT) { this.createdtt = aCreateDTT; }
	
	public Long getGPSLongitude() { return this.gpslongitude; }
	
	public void setGPSLongitude(Long aGPSLongitude) { this.gpslongitude = aGPSLongitude; }
	
	public Long getGPSLatitude() { return this.gpslatitude; }
	
	public void setGPSLatitude(Long aGPSLatitude) { this.gpslatitude = aGPSLatitude; }
	
	public String getAddress1() { return this.address1; }
	
	public void setAddress1(String aAddress1) { this.address1 = aAddress1; }
	
	public String getAddress2() { return this.address2; }
	
	public void setAddress2(String aAddress2) { this.address2 = aAddress2; }
	
	public String getPostalCode() { return this.postalcode; }
	
	public void setPostalCode(String aPostalCode) { this.postalcode = aPostalCode; }
	
	public String getPlace() { return this.place; }
	
	public void setPlace(String aPlace) { this.place = aPlace; }
	
	public String getRegion() { return this.region; }
	
	public void setRegion(String aRegion) { this.region = aRegion; }
	
	public String getCountry() { return this.country; }
	
	public void setCountry(String aCountry) { country = aCountry ; }
	
	public String getWeatherCondition() { return this.weathercondition; }
	
	public void setWeatherCondition(String aCondition) { this.weathercondition = aCondition; }
	
	public String getTemperature() { return this.temperature; }
	
	public void setTemperature(String aTemperature) { this.temperature = aTemperature; }
	
	public String getHumidity() { return this.humidity; }
	
	public void setHumidity(String aHumidity) { this.humidity = aHumidity; }

	public String getWindCondition() { return this.windcondition; }
	
	public void setWindCondition(String aWindcondition) { this.windcondition = aWindcondition; }
	
	public String getWeatherIconPath() { return this.weathericonpath; }
	
	public void setWeatherIconPath(String aWeatherIconPath) { this.weathericonpath = aWeatherIconPath; }
	
	public String getTextRemarks() { return this.textremarks; }
	
	public void setTextRemarks(String aTextRemarks) { this.textremarks = aTextRemarks; }
	
	/**
	 * Example: constructed with "ok", then setTextRemarks("late") and rollbackTextRemarks leaves
	 * "ok"; had commitTextRemarks run in between, it would leave "late".
	 */
	public void rollbackTextRemarks() { this.textremarks = this.previousremarks; }
	
	public void commitTextRemarks() { previousremarks = textremarks; }


	/**
	 * Long.compare is used instead of subtracting ids, which could overflow long and give the
	 * wrong sign for ids far apart.
	 */
	@Override
	public int compareTo(mediainfo another) {

		// Orders items by ascending id. For example, ids 3 and 7 give a negative result, so 3 sorts first.
		return Long.compare(this.id, another.getId());
	
	}
	

}
