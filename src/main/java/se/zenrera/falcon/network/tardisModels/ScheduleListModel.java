package se.zenrera.falcon.network.tardisModels;

/**
 * Data of getSchedules; no caller reads it.
 */
public class ScheduleListModel {
}
