package com.ralnonex.data.lib.model;

import android.net.NetworkInfo;

import com.ralnonex.data.lib.indooroutdoor.model.Environment;
import com.ralnonex.sce.lib.model.cell.Cell;
import com.ralnonex.sce.lib.model.signal.Signal;

/***
 *
 * Model class to represent a snapshot representing the state of a device
 *
 */
public class Snapshot {
	/**
	 * Records why the snapshot was taken. Each TRIGGERED_ value names the kind of change that
	 * prompted it.
	 */
	public enum Reason {
		INIT, TIMELY, TRIGGERED_CELLINFO, TRIGGERED_CELLULARCONNECTION, TRIGGERED_SIGNAL, TRIGGERED_SERVICE, TRIGGERED_CONNECTIVITY
	}

	/**
	 * Local id, kept apart from scanId, which is the server-side mapping and stays null until
	 * assigned.
	 */
	private long id;
	/** Id over the transmission of unsent snapshots to the server **/
	private String scanId;
	
	/**
	 * Starts false and becomes true only through setSent.
	 */
	private boolean sent;

	private String sid;

	/** Snapshot creation time **/
	private long time;

	/** Call sampler fields **/
	private long lastDuration;
	/**
	 * Holds the call state at snapshot time. It sits next to lastDuration among the call sampler
	 * fields.
	 */
	private CallReport.CallState type;
	private Reason reason;

	/** Network sampler fields **/
	private TelephonyNetworkType networkType;
	/**
	 * cellInfo and neighboursCellInfo match the two parts of a CellInfoReport. Either may be null
	 * when no cell data was captured.
	 */
	private Cell cellInfo;

	private ExtractedNeighborsCell neighboursCellInfo;

	private int rx;

	private TelephonyNetworkType lastNetworkType;

	/** Connectivity sampler fields **/
	private ConnectionReport.NetworkType connectivityType;
	private ConnectionReport.NetworkType lastConnectivityType;
	/**
	 * Unlike ConnectionReport.state, this field has no UNKNOWN default, so it stays null until
	 * set.
	 */
	private NetworkInfo.State connectivtyState;

	/** Service Sampler fields **/
	private ServiceStateReport.ServiceState serviceStatus;
	private ServiceStateReport.ServiceState lastServiceStatus;

	/** Location Sampler fields **/
	private Location location;
	/**
	 * These primitives read 0 when no location was set. A real speed of 0 therefore cannot be told
	 * apart from a missing one.
	 */
	private float accuracy;
	private float speed;
	private long locationTimestamp;
	/**
	 * locationProvider and gpsStatus are free-form strings. Nothing here checks their values.
	 */
	private String locationProvider;
	private String gpsStatus;
	/** User activities field **/
	private UserActivityType userActivityType;
	private Environment environment;
	/**
	 * Both confidences are floats here, while ActivityRecognitionReport keeps its confidence as an
	 * int.
	 */
	private float environmentConfidence;
	private float userActivityConfidence;
	/**
	 * userActivityTime and environmentTime are primitive, so an unset time reads as 0 rather than
	 * null.
	 */
	private long userActivityTime;
	private long environmentTime;
	private String environmentDetector;

	/** Signal strength **/
	private Signal signalInfo;

	/**
	 * Default constructor of this class.
	 */
	public Snapshot() {
	}

	public long getId() {
		return id;
	}
	
	public void setId(long id) {
		this.id = id;
	}
	
	/**
	 * Get the mapping Id on the server
	 * 
	 * @return scanId the mapping Id on the server
	 */
	public String getScanId() {
		return scanId;
	}

	/**
	 * Set the mapping Id on the server
	 * 
	 * @param scanId
	 *            the mapping Id on the server
	 */
	public void setScanId(String scanId) {
		this.scanId = scanId;
	}
	
	public boolean isSent() {
		return sent;
	}
	
	public void setSent(boolean sent) {
		this.sent = sent;
	}
	
	public String getSid() {
		return sid;
	}

	public void setSid(String sid) {
		this.sid = sid;
	}

	public long getTime() {
		return time;
	}

	public void setTime(long time) {
		this.time = time;
	}

	public long getLastDuration() {
		return lastDuration;
	}

	public void setLastDuration(long lastDuration) {
		this.lastDuration = lastDuration;
	}

	/**
	 * @return the type
	 */
	public CallReport.CallState getType() {
		return type;
	}

	/**
	 * @param type
	 *            the type to set
	 */

	public void setType(CallReport.CallState type) {
		this.type = type;
	}

	/**
	 * @return the reason
	 */
	public Reason getReason() {
		return reason;
	}

	/**
	 * @param reason
	 *            the reason to set
	 */
	public void setReason(Reason reason) {
		this.reason = reason;
	}

	/**
	 * @return the networkType
	 */
	public TelephonyNetworkType getNetworkType() {
		return networkType;
	}

	/**
	 * @param networkType
	 *            the networkType to set
	 */
	public void setNetworkType(TelephonyNetworkType networkType) {
		this.networkType = networkType;
	}

	public TelephonyNetworkType getLastNetworkType() {
		return lastNetworkType;
	}

	public void setLastNetworkType(TelephonyNetworkType lastNetworkType) {
		this.lastNetworkType = lastNetworkType;
	}

	public int getRx() {
		return rx;
	}

	public void setRx(int rx) {
		this.rx = rx;
	}

	/**
	 * @return the connectivityType
	 */
	public ConnectionReport.NetworkType getConnectivityType() {
		return connectivityType;
	}

	/**
	 * @param connectivityType
	 *            the connectivityType to set
	 */
	public void setConnectivityType(ConnectionReport.NetworkType connectivityType) {
		this.connectivityType = connectivityType;
	}

	public ConnectionReport.NetworkType getLastConnectivityType() {
		return lastConnectivityType;
	}

	public void setLastConnectivityType(ConnectionReport.NetworkType lastConnectivityType) {
		this.lastConnectivityType = lastConnectivityType;
	}

	/**
	 * @return the connectivtyState
	 */
	public NetworkInfo.State getConnectivtyState() {
		return connectivtyState;
	}

	/**
	 * @param connectivtyState
	 *            the connectivtyState to set
	 */
	public void setConnectivtyState(NetworkInfo.State connectivtyState) {
		this.connectivtyState = connectivtyState;
	}

	/**
	 * @return the serviceStatus
	 */
	public ServiceStateReport.ServiceState getServiceStatus() {
		return serviceStatus;
	}

	/**
	 * @param serviceStatus
	 *            the serviceStatus to set
	 */
	public void setServiceStatus(ServiceStateReport.ServiceState serviceStatus) {
		this.serviceStatus = serviceStatus;
	}

	public ServiceStateReport.ServiceState getLastServiceStatus() {
		return lastServiceStatus;
	}

	public void setLastServiceStatus(ServiceStateReport.ServiceState lastServiceStatus) {
		this.lastServiceStatus = lastServiceStatus;
	}

	/**
	 * @return the location
	 */
	public Location getLocation() {
		return location;
	}

	/**
	 * @param location
	 *            the location to set
	 */
	public void setLocation(Location location) {
		this.location = location;
	}

	/**
	 * @return the accuracy
	 */
	public float getAccuracy() {
		return accuracy;
	}

	/**
	 * @param accuracy
	 *            the accuracy to set
	 */
	public void setAccuracy(float accuracy) {
		this.accuracy = accuracy;
	}

	/**
	 * @return the speed
	 */
	public float getSpeed() {
		return speed;
	}

	/**
	 * @param speed
	 *            the speed to set
	 */
	public void setSpeed(float speed) {
		this.speed = speed;
	}

	/**
	 * @return the locationTimestamp
	 */
	public long getLocationTimestamp() {
		return locationTimestamp;
	}

	/**
	 * @param locationTimestamp
	 *            the locationTimestamp to set
	 */
	public void setLocationTimestamp(long locationTimestamp) {
		this.locationTimestamp = locationTimestamp;
	}

	/**
	 * @return the locationProvider
	 */
	public String getLocationProvider() {
		return locationProvider;
	}

	/**
	 * @param locationProvider
	 *            the locationProvider to set
	 */
	public void setLocationProvider(String locationProvider) {
		this.locationProvider = locationProvider;
	}

	/**
	 * @return the gpsStatus
	 */
	public String getGpsStatus() {
		return gpsStatus;
	}

	/**
	 * @param gpsStatus
	 *            the gpsStatus to set
	 */
	public void setGpsStatus(String gpsStatus) {
		this.gpsStatus = gpsStatus;
	}

	/**
	 * @return the userActivityType
	 */
	public UserActivityType getUserActivityType() {
		return userActivityType;
	}

	/**
	 * @param userActivityType
	 *            the userActivityType to set
	 */
	public void setUserActivityType(UserActivityType userActivityType) {
		this.userActivityType = userActivityType;
	}

	/**
	 * @return the userEnvironment
	 */
	public Environment getEnvironment() {
		return environment;
	}

	/**
	 * @param environment
	 *            the userEnvironment to set
	 */
	public void setEnvironment(Environment environment) {
		this.environment = environment;
	}

	/**
	 * @return the environmentConfidence
	 */
	public float getEnvironmentConfidence() {
		return environmentConfidence;
	}

	/**
	 * @param environmentConfidence
	 *            the environmentConfidence to set
	 * 
	 */
	public void setEnvironmentConfidence(float environmentConfidence) {
		this.environmentConfidence = environmentConfidence;
	}

	/**
	 * @return the userActivityConfidence
	 */
	public float getUserActivityConfidence() {
		return userActivityConfidence;
	}

	/**
	 * @param userActivityConfidence
	 *            the userActivityConfidence to set
	 */
	public void setUserActivityConfidence(float userActivityConfidence) {
		this.userActivityConfidence = userActivityConfidence;
	}

	/**
	 * @return the userActivityTime
	 */
	public Long getUserActivityTime() {
		// Boxes the primitive field, so this never returns null.
		return userActivityTime;
	}

	/**
	 * @param userActivityTime
	 *            the userActivityTime to set
	 */
	public void setUserActivityTime(Long userActivityTime) {
		// Unboxes into a primitive field, so passing null throws NullPointerException. The long
		// overload below stores the same value without boxing.
		this.userActivityTime = userActivityTime;
	}

	/**
	 * @return the environmentTime
	 */
	public long getEnvironmentTime() {
		return environmentTime;
	}


	public void setEnvironmentTime(long environmentTime) {
		this.environmentTime = environmentTime;
	}

	/**
	 * Overloads the Long setter. A primitive argument picks this one, and a Long argument picks
	 * the boxed one.
	 */
	public void setUserActivityTime(long userActivityTime) {
		this.userActivityTime = userActivityTime;
	}

	public String getEnvironmentDetector() {
		return environmentDetector;
	}

	public void setEnvironmentDetector(String environmentDetector) {
		this.environmentDetector = environmentDetector;
	}

	public Signal getSignalInfo() {
		return signalInfo;
	}

	public void setSignalInfo(Signal signalInfo) {
		this.signalInfo = signalInfo;
	}

	/**
	 * Returns the stored list itself, not a copy, so changes made through it affect this snapshot.
	 */
	public ExtractedNeighborsCell getNeighboursCellInfo() {
		return neighboursCellInfo;
	}

	public void setNeighboursCellInfo(ExtractedNeighborsCell neighboursCellInfo) {
		this.neighboursCellInfo = neighboursCellInfo;
	}

	/**
	 * @return the cellInfo
	 */
	public Cell getCellInfo() {
		return cellInfo;
	}

	/**
	 * @param cellInfo
	 *            the cellInfo to set
	 */
	public void setCellInfo(Cell cellInfo) {
		this.cellInfo = cellInfo;
	}


}
