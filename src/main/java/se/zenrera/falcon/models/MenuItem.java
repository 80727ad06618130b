package se.zenrera.falcon.models;

/**
 * One item of a MenuTitle; no caller reads its fields.
 */
public class MenuItem {
}
