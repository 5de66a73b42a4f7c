/*
 * Declares an empty class with no members and no declared superclass.
 */
package com.jaldano.aubade.ui.activity;

public class TrainPlanCreateActivity {
}
