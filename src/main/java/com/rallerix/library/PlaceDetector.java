/*
 * Keeps a list of nearby places from the Google Play services Place Detection API and offers fuzzy
 * comparisons of place names. The constructor starts an asynchronous client connection. refresh
 * clears the list to null, stamps the time and, if the client is connected, asks for the current
 * place; the callback later fills a fresh list from the likelihood buffer. isLoading reports true
 * while the list is null, so callers poll it before reading getPlaces. A failed status or an error
 * sets the client to null, and from then on refresh hands back an empty list at once. matchesName,
 * countUnmatchedChars and levenshteinDistance are string helpers that lower-case the names and
 * strip punctuation before comparing.
 */
package com.rallerix.library;

import android.content.Context;
import android.os.Bundle;

import com.google.android.gms.common.api.GoogleApiClient;
import com.google.android.gms.common.api.PendingResult;
import com.google.android.gms.common.api.ResultCallback;
import com.google.android.gms.location.places.PlaceLikelihood;
import com.google.android.gms.location.places.PlaceLikelihoodBuffer;
import com.google.android.gms.location.places.Places;

import java.util.ArrayList;

public class PlaceDetector {
	/**
	 * One candidate copied out of the buffer; likelihood is the probability the API gives for that
	 * place, and any field not set keeps its empty default.
	 */
	public class PlaceEntry {
		Float likelihood = 0.0f;
		String placeName = "";
		String address = "";
		Double latitude = 0.0;
		Double longitude = 0.0;
	}

	/**
	 * Null until connectClient builds it, and set back to null after a failure; since
	 * connectClient runs only from the constructor, detection then stays off for the life of this
	 * object.
	 */
	private GoogleApiClient googleApiClient = null;
	private BandwidthManager app = null;
	/**
	 * Null means a request is in flight; an empty list means no places were found or detection is
	 * unavailable.
	 */
	private ArrayList<PlaceEntry> places = new ArrayList<PlaceEntry>();
	/**
	 * Server-clock time of the latest refresh call, taken when the request starts and not when
	 * results arrive.
	 */
	private Long lastUpdateTime = 0L;

    public PlaceDetector(BandwidthManager managerApp) {
        app = managerApp;
        connectClient();
    }

    public void onStart() {
    }

    public void onStop() {
    }

    public void refresh() {
    	try {
    			// Clearing the list first makes isLoading true until the callback or the else
    			// branch assigns a list.
    			places = null;
    			lastUpdateTime = Clock.getServerTime();
    			if (googleApiClient != null && googleApiClient.isConnected()) {
                    PendingResult<PlaceLikelihoodBuffer> result = Places.PlaceDetectionApi
                            .getCurrentPlace(googleApiClient, null);
    				result.setResultCallback(new ResultCallback<PlaceLikelihoodBuffer>() {
    					@Override
    					public void onResult(PlaceLikelihoodBuffer placesBuffer) {
							processBuffer(placesBuffer);
    					}
    					public void processBuffer(PlaceLikelihoodBuffer placesBuffer) {
				    		try {
                                if (placesBuffer != null) {
                                    Logger.info("Places returned: " + Integer.toString(placesBuffer.getCount()) + " (" + (placesBuffer.getStatus().isSuccess() ? "success" : "fail") + " - " +
                                            Integer.toString(placesBuffer.getStatus().getStatusCode()) + ", " + placesBuffer.getStatus().getStatusMessage() + ")");
                                    // Any non-null buffer replaces the null marker, even when its
                                    // status failed, so loading ends; a null buffer leaves places
                                    // null.
                                    places = new ArrayList<PlaceEntry>();
                                    if (!placesBuffer.getStatus().isSuccess()) {
                                        Logger.info("Places disabled");
                                        googleApiClient = null;
                                    } else {
                                        for (PlaceLikelihood placeLikelihood : placesBuffer) {
                                            PlaceEntry entry = new PlaceEntry();
                                            entry.likelihood = placeLikelihood.getLikelihood();
                                            entry.placeName = placeLikelihood.getPlace().getName().toString();
                                            entry.address = placeLikelihood.getPlace().getAddress().toString();
                                            entry.latitude = placeLikelihood.getPlace().getLatLng().latitude;
                                            entry.longitude = placeLikelihood.getPlace().getLatLng().longitude;
                                            places.add(entry);
                                        }
                                    }
                                }

				    		} catch (Throwable e) {
				    			// A failure while copying also drops the client, and entries added
				    			// before the error stay in the list.
				    			Logger.error(e);
				                googleApiClient = null;
				    		} finally {
				    			// Released on every path once the entries are copied out.
				    			if (placesBuffer != null) {
				    				// The buffer is released whether or not the copy succeeded.
				    				placesBuffer.release();
				    			}
				    		}
    					}
    				});
    			} else {
    				// Without a connected client the answer is immediate: an empty list and no
    				// loading state.
    				places = new ArrayList<PlaceEntry>();
    			}
    	} catch (Exception e) {
    		Logger.error(e);
            googleApiClient = null;
    	}
    }

    public Boolean isLoading() {
    	return places == null;
    }

    public Long getLastUpdateTime() {
    	return lastUpdateTime;
    }

    public ArrayList<PlaceEntry> getPlaces() {
    	return places;
    }

    // Connect to the API client (async)
    private void connectClient() {
		try {
			if (googleApiClient == null) {
				Logger.info("Attempt to connect to Google api (place)");
				Context context = BandwidthManager.getAppContext();
                googleApiClient = new GoogleApiClient.Builder(context)
                                                     .addApi(Places.GEO_DATA_API)
                                                     .addApi(Places.PLACE_DETECTION_API)
                                                     .addConnectionCallbacks(new GoogleApiClient.ConnectionCallbacks() {
	                        							@Override
														public void onConnectionSuspended(int cause) {
                                                            try {
                                                                Logger.info("Google api connection suspended (place): " + Integer.toString(cause));
                                                            } catch (Throwable e) {
                                                                Logger.error(e);
                                                            }
														}
	                							        	@Override
				                                        public void onConnected(Bundle connectionHint) {
                                                            try {
                                                                Logger.info("Google api connection succeeded (place)");
                                                            } catch (Throwable e) {
                                                                Logger.error(e);
                                                            }
				                                        }
	                        							})
	                        							.build();
	            // connect returns at once and onConnected fires later; until then isConnected is
	            // false, so refresh yields an empty list.
	            googleApiClient.connect();
			}
        } catch (Exception e) {
            // A failure while building is logged at info level and leaves the client null.
            Logger.info(e.toString());
        }
    }

	/**
	 * Both names are lower-cased and every non-alphanumeric run is removed. If the second name has
	 * at least 8 characters left and the first at least 6, any shared 5-character substring in
	 * either direction is a match. Example: name1 "Park Cafe" becomes "parkcafe" and name2
	 * "Central Park Cafe" becomes "centralparkcafe"; the window "parkc" occurs in both, so the
	 * result is true. Otherwise both must have at least 6 characters and one must contain the
	 * other, so shorter names never match.
	 */
	public Boolean matchesName(String name1, String name2) {
		Boolean result = false;
		String match1 = name2.toLowerCase().replaceAll("[^A-Za-z0-9]+", "");
		String match2 = name1.toLowerCase().replaceAll("[^A-Za-z0-9]+", "");
		if (match1.length() >= 8 && match2.length() >= 6) {
			for (Integer indexA = 0; indexA <= match1.length() - 5; indexA++) {
				if (match2.contains(match1.substring(indexA, indexA + 5))) {
					result = true;
					break;
				}
			}
			for (Integer indexA = 0; indexA <= match2.length() - 5; indexA++) {
				if (match1.contains(match2.substring(indexA, indexA + 5))) {
					result = true;
					break;
				}
			}
		} else if (match1.length() >= 6 && match2.length() >= 6){
			if (match2.contains(match1) || match1.contains(match2)) {
				result = true;
			}
		}
		return result;
	}

	/**
	 * Keeps letters, digits and spaces. Each space-separated word of name2 that occurs in name1
	 * adds its length and is upper-cased inside name1, so later lower-case words cannot match the
	 * same text again. The result is name1's length minus that total. Example: "Blue Cafe" against
	 * "blue bar": "blue" matches for 4, "bar" does not, giving 9 - 4 = 5.
	 */
	public Integer countUnmatchedChars(String name1, String name2) {
		Integer result = 0;
		String str = name1.toLowerCase().replaceAll("[^A-Za-z0-9 ]+", "");
		String search = name2.toLowerCase().replaceAll("[^A-Za-z0-9 ]+", "");
		for (String word : search.split(" ")) {
	        if (str.contains(word)) {
	        	result += word.length();
	        	str = str.replace(word, word.toUpperCase());
	        }
		}
		result = str.length() - result;
		return result;
	}

	/**
	 * Two-row edit distance over names normalised the same way as countUnmatchedChars: equal
	 * strings give 0, and an empty side gives the other side's length. v0 holds the previous row
	 * and v1 the current one, and each cell takes the cheapest of an insertion, a deletion or a
	 * substitution that costs 0 on equal characters. Example: "cafe" against "cafes" gives 1.
	 */
	public Integer levenshteinDistance(String name1, String name2) {
		Integer result = 0;
		String s0 = name2.toLowerCase().replaceAll("[^A-Za-z0-9 ]+", "");
		String s1 = name1.toLowerCase().replaceAll("[^A-Za-z0-9 ]+", "");
		if (s1.equals(s0)) {
			result = 0;
		} else if (s1.length() == 0) {
			result = s0.length();
		} else if (s0.length() == 0) {
			result = s1.length();
		} else {
	        int[] v0 = new int[s0.length() + 1];
	        int[] v1 = new int[s0.length() + 1];
	        for (int i = 0; i < v0.length; i++) {
	            v0[i] = i;
	        }
	        for (int i = 0; i < s1.length(); i++) {
	            v1[0] = i + 1;
	            for (int j = 0; j < s0.length(); j++) {
	                int cost = (s1.charAt(i) == s0.charAt(j)) ? 0 : 1;
	                v1[j + 1] = Math.min(Math.min(v1[j] + 1, v0[j + 1] + 1), v0[j] + cost);
	            }
	            // The current row becomes the previous row for the next character of s1.
	            for (int j = 0; j < v0.length; j++) {
	                v0[j] = v1[j];
	            }
	        }
	        // After the last row, the final cell holds the distance between the full strings.
	        result = v1[s0.length()];
		}
		return result;
	}
}
