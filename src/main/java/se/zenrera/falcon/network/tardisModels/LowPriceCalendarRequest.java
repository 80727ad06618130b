package se.zenrera.falcon.network.tardisModels;

/**
 * Request body of postLowPriceCalendar; nothing in the app fills it yet.
 */
public class LowPriceCalendarRequest {
}
