/*
 * Estimates the delay and hop count to a host by running the system ping command and parsing its
 * text output, with an InetAddress reachability check as fallback. findClosest first pings at full
 * TTL to estimate the hop count from the reply's ttl field, then probes with TTL 1, 2, 3 and so on
 * until a probe yields a parsed time, then pings once more. Every probe writes the shared fields
 * reached, delayMs, hops and lastHost, which the getters expose after the call.
 */
package com.rallerix.library;

import java.io.BufferedReader;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.net.InetAddress;
import java.net.NetworkInterface;

public class ClosestHopFinder extends NetworkCheck{
	public ClosestHopFinder(BandwidthManager pBandwidthManager){
		super(pBandwidthManager);
	}
	/**
	 * True after a probe whose reply gave a parsed time, which can come from re-pinging an
	 * intermediate hop rather than the target.
	 */
	private Boolean reached = false;
	
	private Integer delayMs = -1;
	
	/**
	 * Serves both as the TTL passed to ping in hop probes and as the hop estimate derived from the
	 * reply's ttl.
	 */
	private Integer hops = 255;
	
	private String lastHost = "";
	/**
	 * Probes the host hop by hop until it is reached, then pings it again and returns the delay in milliseconds (-1 on failure)
	 */
	public Integer findClosest(String host){
		Logger.log("Start Closest Ping");
		
		Integer hopNum = 1;
	    delayMs = -1;
	    hops = 255;
        
		// pingHost resets hops to 255 and lowers it from the reply's ttl, giving the upper bound
		// for the loop below.
		delayMs = pingHost(host);

		Integer maxHop = hops;
		Logger.log("Max Hops: "+ maxHop.toString());

        // Probe individually with ttl
        for (hopNum = 1; hopNum < maxHop; hopNum++){
        	// Thread.sleep is static, so this pauses the thread running findClosest for 100 ms
        	// between probes.
        	try{ Thread _thread = BandwidthManager.getAppContext().getMainLooper().getThread();  _thread.sleep(100); } catch(InterruptedException e) { }
        	hops = hopNum;
        	probe(host, false);
        	if (reached)
        		break;
        }
        // If no probe reached the host, hopNum equals maxHop here.
        hops = hopNum;

		Logger.log("End Closest Ping");
		
		// This call resets hops to 255 and re-derives it, so getHops after return reflects this
		// final ping.
		return pingHost(host);
	}
	
	public Integer pingHost(String host){
		return probe(host, true);
	}
	
	private Integer probe(String host, boolean as_tcp){
		 delayMs = -1;
		 // Full-TTL pings start from 255 so the ttl parsing below can only lower it; hop probes
		 // keep the TTL set by findClosest.
		 if (as_tcp)
			 hops = 255;
		 
		 String _host = host;
		 if(_host.length() == 0){ _host = "www.probe-target.example"; }

		 // Ping with TTL
		 try{
			reached = true;
			String _response = "";
	        _response = runPing(_host, hops);

	        // Check for intermediate hosts
	        String _intermediateHost = _host;
	        int _hopIndex = _response.indexOf("Time to live exceeded");
	        if(_hopIndex >= 0){
	        	// Get from last "From " or "(" prior to hop index
	        	int _fromIndex = _response.lastIndexOf("From ", _hopIndex);
	        	int _fromIndex2 = _response.lastIndexOf("(", _hopIndex);
	        	if((_fromIndex2 >= 0) && ((_fromIndex == -1) || (_fromIndex2 > _fromIndex))){
	        		_fromIndex = _fromIndex2;
	        		_fromIndex++;
	        		String _substring = _response.substring(_fromIndex);
	        		int _indexForward = _substring.indexOf(")");
	        		if(_indexForward >= 0){
	        			_intermediateHost = _substring.substring(0, _indexForward);
	        			// Re-pings the reporting hop at full TTL so a time and ttl can be parsed
	        			// from its reply.
	        			_response = runPing(_intermediateHost, 255);	// reset TTL
	        		}
	        	}else if(_fromIndex >= 0){
	        		String _substring = _response.substring(_fromIndex + 5);
	        		int _indexForward = _substring.indexOf(" ");
	        		if(_indexForward >= 0){
	        			_intermediateHost = _substring.substring(0, _indexForward);
	        			_response = runPing(_intermediateHost, 255);	// reset TTL
	        		}
	        	}
	        }
	        lastHost = _intermediateHost;
	        
            // Calculate time
            int _index = _response.indexOf("time=");
            if(_index >= 0){
            	String _substring = _response.substring(_index + "time=".length());
            	int _indexForward = _substring.indexOf(".");
            	// Ends the number at "." when it lies within four characters, else at the next
            	// space: "time=23.4 ms" gives 23, "time=5 ms" gives 5.
            	if((_indexForward < 0) || (_indexForward > 4)){
            		_indexForward = _substring.indexOf(" ");
            	}
            	if((_indexForward >= 0) && (_indexForward <= 4)){
            		String _ms = _substring.substring(0, _indexForward);
            		// Only one to three digits are accepted, so times of 1000 ms or more leave
            		// delayMs at -1.
            		if((_ms.length() > 0) && (_ms.length() < 4)){
            			delayMs = Integer.parseInt(_ms);
            		}
            	}
            }
            
            // Calculate hops
            _index = _response.indexOf("ttl=");
            if(_index >= 0){
            	String _substring = _response.substring(_index + "ttl=".length());
            	int _indexForward = _substring.indexOf(".");
            	if((_indexForward < 0) || (_indexForward > 4)){
            		_indexForward = _substring.indexOf(" ");
            	}
            	if((_indexForward >= 0) && (_indexForward <= 4)){
            		String _ttl = _substring.substring(0, _indexForward);
            		if((_ttl.length() > 0) && (_ttl.length() < 4)){
            			Integer _tempHops = 255;
            			Integer _ttlInt = Integer.parseInt(_ttl);
            			// Assumes an initial TTL of 64, 128 or 256: ttl=57 gives 63-57+2 = 8,
            			// ttl=120 gives 9, ttl=250 gives 7.
            			if(_ttlInt <= 63){
            				_tempHops = (63 - _ttlInt) + 2;
            			}else if(_ttlInt <= 127){
                			_tempHops = (127 - _ttlInt) + 2;
                        }else{
            				_tempHops = (255 - _ttlInt) + 2;
                        }
            			if(hops > _tempHops){
            				hops = _tempHops;
            			}
            		}
            	}
            }
			
            // See if it went through
            if (delayMs == -1)
            	Logger.log("Ping failed: ICMP " + hops.toString() + " hops " + delayMs.toString()  + " ms\n" + _response);
        }catch(Exception e){
            Logger.log("Ping failed: " + e.toString());
        }

	    // If the ping failed, try TCP
	    try{
		    // Any probe without a parsed time sets reached false and lastHost back to the target;
		    // only full-TTL pings try the fallback.
		    if (delayMs == -1){
				lastHost = _host;
		    	reached = false;
		    	if (as_tcp){
		        	InetAddress _address = InetAddress.getByName(_host);
					Long front = Clock.getServerTime();
		        	// Uses a TTL of 255 and a 500 ms timeout; the delay is the difference of two
		        	// Clock.getServerTime readings.
		        	if(_address.isReachable(NetworkInterface.getByInetAddress(_address), 255, 500)){
			        	delayMs = (int)(Clock.getServerTime() - front);
			        	Logger.log("Ping TCP: " + delayMs.toString()  + " ms");
		        	}else{
			        	Logger.log("Ping TCP address not reachable: " + _address);
		        	}
				}
	        }
	    }catch(Exception e){
	        Logger.log("Ping TCP failed: " + e.toString());
	    }
		
		return delayMs;
	}
	
	public Boolean getReached() {
		return this.reached;
	}

	public String getLastHost() {
		return this.lastHost;
	}

	public Integer getHops() {
		return this.hops;
	}

	public void setHops(int hops) {
		this.hops = hops;
	}
	
	private String runPing(String pHost, int pTTL){
		String _response = "";
		Process _process = null;
		
		InputStream _inputStream = null;
		InputStreamReader _inputStreamReader = null;
		BufferedReader _bufferedReader = null;

		try{
			// Host is passed as a single argument so it cannot add options
			_process = Runtime.getRuntime().exec(new String[]{"ping", "-t", Integer.toString(pTTL), "-W", "3", "-c", "1", "-v", pHost});
            _process.waitFor();
            
            _inputStream = _process.getInputStream();
            _inputStreamReader = new InputStreamReader(_inputStream);
            _bufferedReader = new BufferedReader(_inputStreamReader);
            String _line;
        	StringBuffer _output = new StringBuffer();
            while((_line = _bufferedReader.readLine()) != null){
                _output.append(_line);
                // Lines are joined with '\r'; a failed run returns "", which parses to no time and
                // leaves delayMs at -1.
                _output.append('\r');
            }            
        	_response = _output.toString();
        } catch (Exception e) {
        }finally{
			try{ _bufferedReader.close(); }catch(Exception e){}
			try{ _inputStreamReader.close(); }catch(Exception e){}
			try{ _inputStream.close(); }catch(Exception e){}
	    }
		return _response;
	}

}
