package com.ralnonex.data.lib.collector;

import java.io.IOException;
import java.net.DatagramPacket;
import java.net.DatagramSocket;
import java.net.InetAddress;
import java.net.SocketException;
import java.net.SocketTimeoutException;
import java.net.UnknownHostException;
import java.nio.ByteBuffer;
import java.util.Arrays;
import java.util.Date;
import java.util.HashMap;
import java.util.Map;
import java.util.concurrent.BlockingQueue;

import org.apache.commons.math3.stat.descriptive.DescriptiveStatistics;

/**
 * Collector measuring UDP round-trip latency to a target server.
 */
public class Latency extends BaseCollector {

	public static final String JSON_RTT_AVG = "rtt_avg_micro";
	public static final String JSON_RTT_MIN = "rtt_min_micro";
	public static final String JSON_RTT_MAX = "rtt_max_micro";
	public static final String JSON_RTT_STD_DEV = "rtt_std_dev";
	public static final String JSON_SENT_PACKETS = "sent_packets";
	public static final String JSON_RECEIVED_PACKETS = "received_packets";
	public static final String JSON_LOST_PACKETS = "lost_packets";
    public static final String LATENCY = "Latency";
    public static final String TAG = "DataThroughputLatency";

    /**
     * Server who will sent udp packages.
     */
    private String targetServer = "";
    /**
     * Udp address.
     */
	private String ipAddress = "";
    /**
     * Udp port.
     */
	private int port = 0;

	/**
	 * Test result parameters
	 */
	private int sentPackets = 0;
	private int recvPackets = 0;
	private long startTime = 0;

	/**
	 * Datagram testing settings
	 */

	// Maximum test time in milliSeconds (ms) passed which new data are not reported
	private int maxExecutionTimeMilli = secToMilli(20);
	// Maximum packet delay time allowed in milliseconds (ms)
	private int delayTimeoutMilli = secToMilli(2);
	// nanoseconds (ns) between datagrams
	private int interPacketTimeNano = secToNano(1.0);
	// Percentile of packets included in the result
	private double percentile = 100;
	// Number of datagrams in a test
	private int datagramNum = 20;
    
	/**
	 * Statistics
	 */
	double average = 0;
	double stdDeviation = 0;
	long minimum = 0;
	long maximum = 0;
   
	private long[] results = null;
    
	/**
	 * Thrown when the reply budget for the current datagram is used up, so that datagram is
	 * skipped.
	 */
	private static class PacketTimeOutException extends Exception {
        
    }
    
    /**
     * Latency result for one target.
     */
    public class Result{

        public String target;
        public long rtt;
        public Result(String target, long rtt){
            this.target = target;
            // Stored in microseconds: 2,345,678 ns gives 2345.
            this.rtt = rtt/1000;
        }
    }

    /**
     * Create one latency test.
     * @param targetServer target server.
     * @param port target port.
     */
    public Latency(String targetServer, int port) {
        loadConfig();
        this.targetServer = targetServer;
        this.port = port;
        // Sized after loadConfig so a configured datagramNum is used, one slot per datagram.
        results = new long[datagramNum];
    }

    /**
     * Create one latency test.
     * @param targetServer target server.
     * @param port target port.
     * @param results result queue (not used).
     */
    public Latency(String targetServer, int port, BlockingQueue<Result> results) {
        loadConfig();
        this.targetServer = targetServer;
        this.port = port;
        this.results = new long[datagramNum];
    }

    private void loadConfig(){

        DataThroughputConfig config = DataThroughputConfig.instance().setPrefix("latency");

        maxExecutionTimeMilli = (Integer) config.getValueOrDefault("maxExecutionTimeMilli", maxExecutionTimeMilli);
        delayTimeoutMilli = (Integer) config.getValueOrDefault("delayTimeoutMilli",delayTimeoutMilli);
        interPacketTimeNano = (Integer) config.getValueOrDefault("interPacketTimeNano", interPacketTimeNano);
        percentile = config.getDoubleValueOrDefault("percentile", percentile);
        datagramNum = (Integer) config.getValueOrDefault("datagramNum", datagramNum);

    }

    @Override
    public void execute() {
        run();
    }

    @Override
	public void run() {

        this.start();
		// start test data and timer
		initialize();
		// socket is created on this port
        DatagramSocket socket = null;
        try {
			socket = new DatagramSocket();
			socket.setSoTimeout(delayTimeoutMilli);
        } catch (SocketException ex) {
            this.testFailed("SocketException " + getExceptionMessage(ex), 120);
            return;
        }

		InetAddress addr = null;
		try {
			addr = InetAddress.getByName(targetServer);
			ipAddress = addr.getHostAddress();
		} catch (UnknownHostException ex) {
            this.testFailed("UnknownHostException " + getExceptionMessage(ex), 120);
			socket.close();
			return;
		}

		DataThroughputLogger.i(TAG, "Latency test started");
    	for (int datagramCount=0; datagramCount < datagramNum; datagramCount++) {
			// check whether test is time-out
    		long runningTime = nanoToMilli(System.nanoTime() - startTime);
    		// A non-positive limit disables this check. It runs only before each send, so a run
    		// can overrun by one reply timeout plus one sleep.
    		if (maxExecutionTimeMilli > 0 && runningTime > maxExecutionTimeMilli) {
    			break;
    		}
    		// create datagram data structure
    		UdpDatagram datagram = new UdpDatagram(datagramCount, UdpDatagram.CLIENT_TO_SERVER_MAGIC);
			byte[] datagramRaw = datagram.byteArray();
			DatagramPacket packet = new DatagramPacket(datagramRaw, datagramRaw.length, addr, port);
    		// set datagram time stamp and send datagram
    		long timeSendNano = System.nanoTime();
    		// setTime writes into the same array the packet was built on, so the timestamp is
    		// filled in just before sending.
    		datagram.setTime(timeSendNano);
    		UdpDatagram answer;
    		long timeAnswerNano;
    		try {
         		// TODO: we should avoid setting timeout on each packet on client side
            	socket.send(packet);
				sentPackets++;
			} catch (IOException ex) {
				DataThroughputLogger.d(TAG, "Datagram error: " + getExceptionMessage(ex));
        		continue;
			}
			// receive datagram
			try {
				// waiting for the right packet
				do {
					long timeWaitNano = System.nanoTime();
					// The remaining budget is recomputed on every pass, so stray or stale replies
					// cannot stretch the wait for one datagram beyond delayTimeoutMilli, measured
					// from its send time.
					long restTimeMilli = delayTimeoutMilli - nanoToMilli(timeWaitNano - timeSendNano);
					if (restTimeMilli <= 0) {
						throw new PacketTimeOutException();
					}
					socket.setSoTimeout((int) restTimeMilli);
					// The reply is received into datagramRaw, the same array that was sent, so
					// answer is parsed from the reply bytes.
					socket.receive(packet);
					answer = new UdpDatagram(datagramRaw);
				} while (answer.magic != UdpDatagram.SERVER_TO_CLIENT_MAGIC || answer.datagramID != datagramCount);
				timeAnswerNano = System.nanoTime();
				recvPackets++;
			} catch (SocketTimeoutException ex) {
				DataThroughputLogger.d(TAG, "Socket timeout " + getExceptionMessage(ex));
				continue;
				// the datagram cannot be received
			} catch (IOException ex) {
				DataThroughputLogger.d(TAG, "IOException " + getExceptionMessage(ex));
				continue;
				// IO error
			} catch (PacketTimeOutException ex) {
				DataThroughputLogger.d(TAG, "Duplicate/late packet " + getExceptionMessage(ex));
				continue;
				// collect delayed or wrong datagrams
			}
    		long rticks = timeAnswerNano - timeSendNano;
    		// recvPackets never exceeds datagramCount + 1, so the index stays below datagramNum
    		// and the array fills from the front in arrival order.
    		results[recvPackets-1] = rticks;
    		try {
				// Waits interPacketTimeNano minus this round trip, so sends start about one
				// interval apart; with 1 s and a 2,345,678 ns trip it sleeps 997,654,322 ns.
				sleep(rticks);
			} catch (InterruptedException ex) {
				DataThroughputLogger.d(TAG, "Sleep interrupted " + getExceptionMessage(ex));
	            this.testFailed("InterruptedException " + getExceptionMessage(ex), 300);
				socket.close();
				return;
				// other error in sleep
			}
    	}
    	// end test
		DataThroughputLogger.i(TAG, "Latency test ended");
		socket.close();
		// collect results
		getStats();
        output();

        this.stop();
	}


    @Override
    public synchronized int getNetUsage() {

        // Counts only the 16-byte payload of each sent and received datagram; 20 sent and 18
        // received give 608 bytes.
        int usageBytes = (UdpDatagram.PACKET_SIZE) * (sentPackets+ recvPackets);

        return usageBytes;
    }


    @Override
    public synchronized boolean isReady() {

        if (targetServer.length() == 0
                || port == 0) {
            this.testFailed("isReady: Unknown target or port.", 1800);
            return false;
        }
        if (datagramNum == 0
                || results == null
                || delayTimeoutMilli == 0
                || interPacketTimeNano == 0) {
            this.testFailed("isReady: Datagram settings not initialized.", 1800);
            return false;
        }
        // Percentile must lie within 0 to 100 inclusive.
        if (percentile < 0 || percentile > 100) {
            this.testFailed("isReady: Statistics settings not valid.", 1800);
            return false;
        }

        return true;
    }

    /**
     * Get average result for this latency test.
     * @return average round trip time in nanoseconds (ns)
     */
    public synchronized double getAverage() {
        return average;
    }

    public synchronized String getIpAddress() {
        return ipAddress;
    }

    /**
     * Initialize test settings
     */
    private synchronized void initialize() {

        this.sentPackets = 0;
        // Only the counters are reset; stale values in results are never read because statistics
        // use only the first recvPackets entries.
        this.recvPackets = 0;
        this.startTime = System.nanoTime();
    }

    /**
     * Wait one inter-packet delay
     * @param rticks round trip time in nanoseconds (ns)
     * @throws InterruptedException
     */
	private void sleep(long rticks) throws InterruptedException {

		long sleepPeriod = interPacketTimeNano - rticks;

		if (sleepPeriod > 0) {
			long mTime = (long)Math.floor(nanoToMilli(sleepPeriod));
			// The remainder keeps the nanosecond part in the 0 to 999999 range Thread.sleep
			// accepts; for 997,654,322 ns it is 654,322.
			int nTime = (int) sleepPeriod % 1000000;
			Thread.sleep(mTime, nTime);
		}
	}

    /**
     * return statistics
     */
    private synchronized void getStats () {

        // With no replies the test fails and the statistics keep their earlier values, which start
        // at 0.
        if (this.recvPackets <= 0) {
            this.testFailed("Server not responding", 120);
        } else {
            this.testSucceeded();
            int nResults = 0;
            if (this.recvPackets < 100) {
                nResults = this.recvPackets;
            } else {
                // The percentile only applies from 100 replies on, which needs datagramNum of at
                // least 100; with 95 and 120 replies it keeps the fastest ceil(114.0) = 114 samples.
                nResults = (int)Math.ceil(percentile / 100 * this.recvPackets);
                Arrays.sort(results, 0, this.recvPackets);
            }
            DescriptiveStatistics ds = new DescriptiveStatistics();
            for (int i=0; i<nResults; i++) {
                ds.addValue(results[i]);
            }
            this.minimum = (long)ds.getMin();
            this.maximum = (long)ds.getMax();
            this.average = ds.getMean();
            this.stdDeviation = ds.getStandardDeviation();
        }
    }

    private synchronized void output() {

        Map<String, Object> output = new HashMap<String, Object>();
        output.put("type", LATENCY);
        output.put("network_type", networkType);
        long timeStamp = unixTimeStamp();
        output.put("timestamp", timeStamp);
        // The timestamp is in seconds and Date takes milliseconds.
        output.put("datetime", new Date(timeStamp * 1000).toString());
        output.put("success", isSuccessful());
        output.put("target", targetServer);
        output.put("target_ipaddress", ipAddress);
        // Statistics are kept in nanoseconds; dividing by 1000 matches the microsecond keys.
        output.put(JSON_RTT_AVG, (long) (average / 1000d));
        output.put(JSON_RTT_MIN, minimum / 1000);
        output.put(JSON_RTT_MAX, maximum / 1000);
        output.put(JSON_RTT_STD_DEV, (long) (stdDeviation / 1000d));
        output.put(JSON_SENT_PACKETS, sentPackets);
        output.put(JSON_RECEIVED_PACKETS, recvPackets);
        // A send that throws is not counted in sentPackets, so only timed-out, late or failed
        // receptions count as lost.
        output.put(JSON_LOST_PACKETS, sentPackets - recvPackets);

        this.setJSONOutput(output);
	}
    
    
    // UdpDatagram data structure
    private static class UdpDatagram {
    	// internal representation
    	byte[] arrayRepresentation;
    	// local copy of simple data elements
    	int datagramID, startTimeSec, startTimeMicroSec, magic;
    	// datagram size in bytes 4 + 4 + 4 + 4
        final static int PACKET_SIZE = 16;

		final static int CLIENT_TO_SERVER_MAGIC = 0x9000;
		final static int SERVER_TO_CLIENT_MAGIC = 0x6000;  
    	
        // creates new UdpDatagram from byteArray
        UdpDatagram(byte[] byteArray) {
            arrayRepresentation = byteArray;
            // initialize data elements from byte array
            ByteBuffer bb = ByteBuffer.wrap(byteArray);
            // ByteBuffer reads big-endian, matching the byte order written by hand in the other
            // constructor: ID at 0, seconds at 4, microseconds at 8, magic at 12.
            datagramID = bb.getInt();
            startTimeSec = bb.getInt();
            startTimeMicroSec = bb.getInt();
            magic = bb.getInt();
        }
        
        // creates an array of zeros with datagram id inserted and magic server/client
        UdpDatagram(int id, int magicPrm) {
        	datagramID = id;
        	magic = magicPrm;
            arrayRepresentation = new byte[PACKET_SIZE];
            
            // initialize array from data elements
            arrayRepresentation[0] = (byte) (id >>> 24);    // datagram id  
	        arrayRepresentation[1] = (byte) (id >>> 16);
	        arrayRepresentation[2] = (byte) (id >>> 8);
	        arrayRepresentation[3] = (byte)  id;
	        arrayRepresentation[12] = (byte) (magicPrm >>> 24);  // client to server: 0x9000, server to client 0x6000
	        arrayRepresentation[13] = (byte) (magicPrm >>> 16);
	        arrayRepresentation[14] = (byte) (magicPrm >>> 8);
	        arrayRepresentation[15] = (byte) magicPrm;
        }
		
        // get byte array representation
        byte[] byteArray() {
            return arrayRepresentation;
        }
        
        // set datagram time stamp
        void setTime(long timeInNanoSeconds) {
        	// Splits the monotonic clock into whole seconds and the microsecond remainder;
        	// 12,345,678,901,234 ns gives 12345 s and 678901 µs.
        	int timeSec = (int) (timeInNanoSeconds  / 1000000000);
	        int timeMicroSec = (int) (((timeInNanoSeconds  / 1000) % 1000000));
	        
            // set timeStamps to array
            arrayRepresentation[4] = (byte) (timeSec >>> 24);
            arrayRepresentation[5] = (byte) (timeSec >>> 16);
            arrayRepresentation[6] = (byte) (timeSec >>> 8);
            arrayRepresentation[7] = (byte) timeSec;
            arrayRepresentation[8] = (byte) (timeMicroSec >>> 24);
            arrayRepresentation[9] = (byte) (timeMicroSec >>> 16);
            arrayRepresentation[10] = (byte) (timeMicroSec >>> 8);
            arrayRepresentation[11] = (byte) timeMicroSec;
        }
		
    }
}
