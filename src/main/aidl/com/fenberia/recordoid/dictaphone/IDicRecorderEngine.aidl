package com.fenberia.recordoid.dictaphone;

/** The remote interface for dictaphone recorder engine service */
interface IDicRecorderEngine {
	void PrepareRecorderEngine();
	void PrepareRecorderEngine2(int recFormat, int audioSource, int recFreq, int channelsNum, int audioFormat);
	void sendRecordingMsg(String argAbsPath, String argNoteText);
	void setOutputFile(String argPath);
	void prepare();
	void start();
	void pause();
	void resume();
	void stop();
	void release();
	long getRecordingLength();
	int GetState();
	double getLatitude();
	double getLongitude();
}
