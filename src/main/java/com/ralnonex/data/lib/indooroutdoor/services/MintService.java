/*
 * Empty abstract Service base that IndoorOutdoorService extends.
 */
package com.ralnonex.data.lib.indooroutdoor.services;

import android.app.Service;

public abstract class MintService extends Service {
}
