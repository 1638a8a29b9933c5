package com.ralnonex.data.lib.manager;

import android.content.Context;
import android.os.Environment;
import android.util.Log;

import com.ralnonex.data.lib.model.analytics.Agent;
import com.ralnonex.data.lib.model.analytics.dao.AgentDao;
import com.ralnonex.data.lib.util.ParameterUtils;
import com.ralnonex.data.lib.util.ThreadPoolUtils;

import java.io.File;
import java.io.IOException;

public class AgentManager {

    private static final String TAG = "AgentManager";


    private static final String AGENT_FOLDER = "com.ralnonex.datalib";
    private static final int TIMEOUT_WINDOW = 24 * 60 * 60 * 1000;

    private AgentManager() {
    }

    public static void checkAcquireAgent(final Context context, final String whoUpdate,
                                         final AgentListener agentListener) {

        ThreadPoolUtils.getInstance().getThreadPool().execute(new Runnable() {
            @Override
            public void run() {
                boolean result = false;
                AgentInfo agentInfo = getAgentFile();
                String packageName = ParameterUtils.getPackageName(context);
                long timetout = System.currentTimeMillis() - TIMEOUT_WINDOW;
                if (agentInfo == null || packageName.equals(agentInfo.packageName)
                        || (!packageName.equals(agentInfo.packageName) && agentInfo.lastModified < timetout)) {
                    result = writeAgentFile(context);
                }
                String otherPackage = null;
                long lastModified = 0;
                if (agentInfo != null) {
                    otherPackage = agentInfo.packageName;
                    lastModified = agentInfo.lastModified;
                }

                AgentDao agentDao = new AgentDao(context);
                agentDao.insert(new Agent(packageName, otherPackage, lastModified, Agent.Action.UPDATE_TIME, whoUpdate, result));

                agentListener.onAgentDetermined(result);
            }

        });
    }

    public static void checkUpdateAgent(final Context context, final String whoUpdate,
                                        final UpdateAgentListener updateAgentListener) {

        ThreadPoolUtils.getInstance().getThreadPool().execute(new Runnable() {
            @Override
            public void run() {
                boolean result = false;
                AgentInfo agentInfo = getAgentFile();
                String packageName = ParameterUtils.getPackageName(context);
                Log.d(TAG, "checkUpdateAgent - updating agent, from = " + whoUpdate);
                if (agentInfo != null && packageName.equals(agentInfo.packageName)) {
                    result = writeAgentFile(context);
                    if (null != updateAgentListener) {
                        updateAgentListener.onAgentFileUpdated(result);
                    }
                } else {
                    if (updateAgentListener != null) {
                        updateAgentListener.onAgentFileUpdated(result);
                    }
                }

                String otherPackage = null;
                long lastModified = 0;
                if (agentInfo != null) {
                    otherPackage = agentInfo.packageName;
                    lastModified = agentInfo.lastModified;
                }
                AgentDao agentDao = new AgentDao(context);
                agentDao.insert(new Agent(packageName, otherPackage, lastModified, Agent.Action.UPDATE_TIME, whoUpdate, result));


            }

        });

    }

    private static boolean writeAgentFile(Context context) {
        boolean result = false;
        try {
            File sdcard = Environment.getExternalStorageDirectory();
            File folderApp = new File(sdcard.getAbsolutePath() + "/Android/data/" + AGENT_FOLDER);
            if (!folderApp.exists()) {
                folderApp.mkdirs();
            }
            File[] fList = folderApp.listFiles();
            if (fList != null) {
                for (File file : fList) {
                    file.delete();
                }
            }
            File file = new File(folderApp.getAbsolutePath() + "/" + ParameterUtils.getPackageName(context));
            result = file.createNewFile();
        } catch (IOException e) {
            e.printStackTrace();
        }
        return result;
    }

    private static AgentInfo getAgentFile() {
        File sdcard = Environment.getExternalStorageDirectory();
        File folderApp = new File(sdcard.getAbsolutePath() + "/Android/data/" + AGENT_FOLDER);
        if (folderApp.exists()) {
            File[] fList = folderApp.listFiles();
            if (fList != null && fList.length == 1) {
                File agentFile = fList[0];
                return new AgentInfo(agentFile.getName(), agentFile.lastModified());
            }
        }
        return null;
    }

    public interface AgentListener {
        void onAgentDetermined(boolean result);
    }

    public interface UpdateAgentListener {
        void onAgentFileUpdated(boolean result);
    }

    private static class AgentInfo {
        public String packageName;
        public long lastModified;

        public AgentInfo(String packageName, long lastModified) {
            this.packageName = packageName;
            this.lastModified = lastModified;
        }

        @Override
        public String toString() {
            return "AgentInfo{" +
                    "packageName='" + packageName + '\'' +
                    ", lastModified=" + lastModified +
                    '}';
        }
    }
}
