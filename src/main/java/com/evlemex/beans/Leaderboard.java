package com.evlemex.beans;

/**
 * An item of the leaderboard fragment's plain list (CustomListAdapter); the fragment adds none.
 */
public class Leaderboard {
}
