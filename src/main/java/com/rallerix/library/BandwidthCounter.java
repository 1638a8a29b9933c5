package com.rallerix.library;

import android.net.TrafficStats;

import java.util.ArrayList;

public class BandwidthCounter {

    /**
     * All counters and histories are static, so every BandwidthCounter instance shares one set of
     * readings.
     */
    protected static Boolean counterReset = false;
    
	private static Long lastMobileTx = 0L;
	private static Long lastMobileRx = 0L;
	private static Long mobileTotal = 0L;
	private static Long mobileTxRate = 0L;
	private static Long mobileRxRate = 0L;

	private static Long lastWifiTx = 0L;
	private static Long lastWifiRx = 0L;
	private static Long wifiTotal = 0L;
	private static Long wifiTxRate = 0L;
	private static Long wifiRxRate = 0L;

	private static Long lastTotalTx = 0L;
	private static Long lastTotalRx = 0L;
	private static Long totalBytes = 0L;
	private static Long totalTxRate = 0L;
	private static Long totalRxRate = 0L;
	
	/**
	 * Upper bounds in bytes per second: 12500000 is 100 Mbit/s for mobile and 25000000 is 200
	 * Mbit/s for wifi.
	 */
	private static Long mobileRateLimit = (long)(12500000);
	private static Long wifiRateLimit = (long)(25000000);
	
	private static UsageHistory mobileHistory = null;
	private static UsageHistory wifiHistory = null;

	private BandwidthManager app = null;
    private Long lastSampleTime = 0L;
    private Long previousSampleTime = 0L;
    private Long sampleInterval = (long) 1000;
    private Long resetTime = 0L;

    // Usage history tracking
    public class UsageHistory {
    
    	private BandwidthManager app = null;
    	private String keyPrefix = "";
    	private String bpsText = "";
    	private String timesText = "";
    
    	private ArrayList<Long> bpsHistory = new ArrayList<Long>();
    	private ArrayList<Long> timeHistory = new ArrayList<Long>();
        
    	public UsageHistory(BandwidthManager con, String key) {
    		this.app = con;
    		this.keyPrefix = key;
    		
    		// Retrieve the previously recorded history
        	bpsText = this.app.getSettings().getString(this.keyPrefix + "Bps", "");
        	if (bpsText.length() > 0) {
        		String[] bpsValues = bpsText.split(";");
        		for (String bpsValue: bpsValues) {
        			// Each stored entry must parse as a long.
        			bpsHistory.add(Long.parseLong(bpsValue));
        		}
        	}

        	timesText = this.app.getSettings().getString(this.keyPrefix + "Times", "");
        	if (timesText.length() > 0) {
        		String[] timesValues = timesText.split(";");
        		for (String timesValue: timesValues) {
        			timeHistory.add(Long.parseLong(timesValue));
        		}
        	}
    	}
    	
    	public void recordSample(Long bytesPerSecond) {
    		try {
    			Long time = Clock.getServerTime();
    			
    			// Keep the number of bps values and timestamps in step before adding the new sample
    			while (bpsHistory.size() > timeHistory.size()) {
    				bpsHistory.remove(0);
    			}
    			while (timeHistory.size() > bpsHistory.size()) {
    				timeHistory.remove(0);
    			}
    			
                // Record the new data point
    			bpsHistory.add(bytesPerSecond);
    			timeHistory.add(time);

                // Record the new data point to the persisted collections
       			bpsText += (bpsText.length() > 0 ? ";" : "") + bytesPerSecond.toString();
    			timesText += (timesText.length() > 0 ? ";" : "") + time.toString();
                    
                // Update the list of values, removing the oldest when there are too many
                if (bpsHistory.size() > 200) {
                	bpsHistory.remove(0);
                	bpsText = bpsText.substring(bpsText.indexOf(";")+1);
                }
                if (timeHistory.size() > 200) {
                	timeHistory.remove(0);
                	timesText = timesText.substring(timesText.indexOf(";")+1);
                }

        		this.app.getSettings().putString(this.keyPrefix + "Bps", bpsText);
        		this.app.getSettings().putString(this.keyPrefix + "Times", timesText);
        		this.app.getSettings().commit();

    		} catch (OutOfMemoryError om) {
    		} catch (Exception ex) {
    		}
    	
    	}

    	/**
    	 * Returns the live list, not a copy.
    	 */
    	public ArrayList<Long> getBpsHistory() {
    		return bpsHistory;
    	}
    	
    	public ArrayList<Long> getTimeHistory() {
    		return timeHistory;
    	}
    	
    }

    
	public BandwidthCounter(BandwidthManager con) {
        this.app = con;
        
        // Set up the bandwidth history collectors
        if (mobileHistory == null) {
        	mobileHistory = new UsageHistory(this.app, "MobileHistory");
        }
        if (wifiHistory == null) {
        	wifiHistory = new UsageHistory(this.app, "WifiHistory");
        }
        
        // Do an initial sample to record the byte counts since the device was started
		updateCounters();
	}
	
    public void onStart() {
    }

    public void onStop() {
    }
    
	public Boolean getCounterReset() {
		return counterReset;
	}
	
	public Long getResetTime() {
		return resetTime;
	}
	
	/**
	 * resetTime becomes zero, so the next sample that passes the interval check sets it to that
	 * sample's time.
	 */
	public void resetCounters() {
    	if (counterReset) {
        	Logger.log("Clear counters reset");
    	}
        counterReset = false;
        resetTime = 0L;
	}
	
	public Long getLastMobileBytes() {
		return getLastMobileTx() + getLastMobileRx();
	}
	
	public Long getLastMobileTx() {
		return lastMobileTx;
	}
	
	public Long getLastMobileRx() {
		return lastMobileRx;
	}
	
	public Long getMobileTotal() {
		return mobileTotal;
	}
	public Long getMobileRate() {
		return getMobileTxRate() + getMobileRxRate();
	}

	public Long getMobileTxRate() {
		return mobileTxRate;
	}
	public Long getMobileRxRate() {
		return mobileRxRate;
	}
	
	public Long getLastWifiBytes() {
		return getLastWifiTx() + getLastWifiRx();
	}
	
	public Long getLastWifiTx() {
		return lastWifiTx;
	}
	
	public Long getLastWifiRx() {
		return lastWifiRx;
	}
	
	public Long getWifiTotal() {
		return wifiTotal;
	}
	public Long getWifiRate() {
		return getWifiTxRate() + getWifiRxRate();
	}

	public Long getWifiTxRate() {
		return wifiTxRate;
	}
	public Long getWifiRxRate() {
		return wifiRxRate;
	}
	
	public Long getLastTotalBytes() {
		return getLastTotalTx() + getLastTotalRx();
	}
	
	public Long getLastTotalTx() {
		return lastTotalTx;
	}
	
	public Long getLastTotalRx() {
		return lastTotalRx;
	}
	
	public Long getTotalBytes() {
		return totalBytes;
	}

	public Long getTotalRate() {
		return getTotalTxRate() + getTotalRxRate();
	}

	public Long getTotalTxRate() {
		return totalTxRate;
	}
	public Long getTotalRxRate() {
		return totalRxRate;
	}
	
	/**
	 * Get mobile usage history data
	 * @return ArrayList<Long> usage history in bps
	 */
	public ArrayList<Long> getMobileBpsHistory() {
		return mobileHistory.getBpsHistory();
	}
	/**
	 * Get mobile usage time history data
	 * @return ArrayList<Long> usage history times
	 */
	public ArrayList<Long> getMobileTimeHistory() {
		return mobileHistory.getTimeHistory();
	}
	/**
	 * Get Wifi usage history data
	 * @return ArrayList<Long> usage history in bps
	 */
	public ArrayList<Long> getWifiBpsHistory() {
		return wifiHistory.getBpsHistory();
	}
	/**
	 * Get Wifi usage time history data
	 * @return ArrayList<Long> usage history times
	 */
	public ArrayList<Long> getWifiTimeHistory() {
		return wifiHistory.getTimeHistory();
	}
	
	/**
	 * Zeroing the wifi counts and start time forces updateCounters() to take a new baseline right
	 * away; the reset flag is cleared afterwards, even when that sample set it.
	 */
	public void clearCounters() {
        lastWifiTx = 0L;
        lastWifiRx = 0L;
        lastSampleTime = 0L;
        updateCounters();
        counterReset = false;
	}
	
	/**
	 * Saves the current sample time and starts a new one at the current time
	 */
	public void advanceSampleTime() {
        // Keeps the current start time so revertSampleTime() can restore it.
        previousSampleTime = lastSampleTime;
        lastSampleTime = Clock.getServerTime();
	}
	/**
	 * Reverts to the previous sample time
	 */
	public void revertSampleTime() {
        lastSampleTime = previousSampleTime;
	}

	protected Long getTotalTxBytes() {
    	return TrafficStats.getTotalTxBytes();
	}
	protected Long getTotalRxBytes() {
    	return TrafficStats.getTotalRxBytes();
	}
	protected Long getMobileTxBytes() {
		return TrafficStats.getMobileTxBytes();
	}
	protected Long getMobileRxBytes() {
		return TrafficStats.getMobileRxBytes();
	}
    protected Long getSampleInterval() {
        return sampleInterval;
    }

	/**
	 * Samples the traffic counters and updates the totals, rates and usage history
	 */
	public void updateCounters() {
        Boolean wasReset = counterReset;
        Long time = Clock.getServerTime();
        
        // Don't run this process more than once per sample interval
        if (lastSampleTime == 0 || lastSampleTime <= (time - getSampleInterval())) {
        	
            // Seeding the start time with "now" makes lastSampleTime equal time, so the first
            // sample only stores baseline counts and computes no rates.
            if (lastSampleTime == 0) {
                lastSampleTime = time;
            }
            if (resetTime == 0) {
            	resetTime = time;
            }
            
        try {
	        Long totalTx = getTotalTxBytes();
	        Long totalRx = getTotalRxBytes();
	        
	        Long mobileTx = getMobileTxBytes();
	        Long mobileRx = getMobileRxBytes();
	        
	        Long wifiTx = lastWifiTx;
	        Long wifiRx = lastWifiRx;
	        
	        // Wifi bytes are all traffic minus mobile traffic, taken only while wifi is connected;
	        // otherwise the previous wifi counts are kept, so the wifi delta and rate come out as
	        // zero.
	        if (app.getWifiController().isWifiConnected()) {
	        	wifiTx = totalTx - mobileTx;
	        	wifiRx = totalRx - mobileRx;
	        }
	        
	        Boolean excessiveBps = false;
	        Boolean resetDetected = false;
	        
	        // Don't do anything if the sample time is the same as the most recent one, otherwise there will be a divide by zero error
	        if (lastSampleTime < time) {
		        // Total bandwidth calculation
		        if (lastTotalTx >= 0 && lastTotalRx >= 0) {
		        	totalBytes = (totalTx + totalRx) - (lastTotalTx + lastTotalRx);
		        	// Byte delta times 1000 over elapsed time gives bytes per second: 500000 bytes
		        	// over 2000 ms is 250000 bytes/s.
		        	totalTxRate = ((totalTx - lastTotalTx) * 1000) / (time - lastSampleTime);
		        	totalRxRate = ((totalRx - lastTotalRx) * 1000) / (time - lastSampleTime);
		        }
		
		        // Mobile bandwidth calculation
		        if (lastMobileTx >= 0 && lastMobileRx >= 0) {
		            mobileTotal = (mobileTx + mobileRx) - (lastMobileTx + lastMobileRx);
		        	mobileTxRate = ((mobileTx - lastMobileTx) * 1000) / (time - lastSampleTime);
		        	mobileRxRate = ((mobileRx - lastMobileRx) * 1000) / (time - lastSampleTime);
		        	// Rates above the limit are treated as a counter reset, not as real traffic.
		        	if (mobileTxRate + mobileRxRate > mobileRateLimit) {
		        		excessiveBps = true;
		        	}
		        }
		        
		        // Wifi bandwidth calculation
		        if (lastWifiTx >= 0 && lastWifiRx >= 0) {
		            wifiTotal = (wifiTx + wifiRx) - (lastWifiTx + lastWifiRx);
		        	wifiTxRate = ((wifiTx - lastWifiTx) * 1000) / (time - lastSampleTime);
		        	wifiRxRate = ((wifiRx - lastWifiRx) * 1000) / (time - lastSampleTime);
		        	if (wifiTxRate + wifiRxRate > wifiRateLimit) {
		        		excessiveBps = true;
		        	}
		        }
	        }
	        
	        // Check for counter resets or excessive rates
	        if (excessiveBps ||
	        		(lastWifiTx > wifiTx && wifiTx > 0) || 
	        		(lastWifiRx > wifiRx && wifiRx > 0) ||
	        		(lastMobileTx > mobileTx) ||
	        		(lastMobileRx > mobileRx)) {
	            counterReset = true;
	            resetDetected = true;
	            resetTime = time;
	            Logger.log("Counters reset: wifi tx "+lastWifiTx.toString()+" to "+wifiTx.toString()+" rx "+lastWifiRx.toString()+" to "+wifiRx.toString()+" ("+(wifiTxRate + wifiRxRate)+")"+", mobile tx "+lastMobileTx.toString()+" to "+mobileTx.toString()+" rx "+lastMobileRx.toString()+" to "+mobileRx.toString()+" ("+(mobileTxRate + mobileRxRate)+")"+(excessiveBps?", excessive bps":""));
	        }

	        // Set the current counts as the last counts
	        lastTotalTx = totalTx;
	        lastTotalRx = totalRx;
	        
	        lastMobileTx = mobileTx;
	        lastMobileRx = mobileRx;
	
	        lastWifiTx = wifiTx;
	        lastWifiRx = wifiRx;
        	Logger.log("Update counters: wifi "+Long.toString(lastWifiTx + lastWifiRx)+", mobile "+Long.toString(lastMobileTx + lastMobileRx));
			
			// Record the new data point
        	if (!resetDetected) {
        		mobileHistory.recordSample(mobileTxRate + mobileRxRate);
        		wifiHistory.recordSample(wifiTxRate + wifiRxRate);
        	}
		
	        // Reached only if no exception was thrown, so a failed sample leaves the old start
	        // time for the next attempt.
	        lastSampleTime = time;

        } catch (Exception ex) {
        }
	        
        }
        
        // Notify system of change in counter state, mostly in the case of reset
		if (counterReset && !wasReset) {
			NetworkEventDispatcher.notifyCountersReset();
		}
		
	}
	

	// The signal history's names for the counters
	protected Long getWifiTxBytes() { return getTotalTxBytes() - getMobileTxBytes(); }
	protected Long getWifiRxBytes() { return getTotalRxBytes() - getMobileRxBytes(); }
	public Long getCounterBase() { return getResetTime(); }
	public void refresh() { updateCounters(); }
	public Long getDownloadThroughput() { return getTotalRxRate(); }
	public Long getOverallThroughput() { return getTotalRate(); }
	/** Counters restart from zero at boot. */
	public void onBootCompleted() { clearCounters(); }
}
