package com.Galrero.android.ParkingTaipei.Data;

/**
 * Helper class to store data obtained from ParkingInstantInfoHandler.
 * It holds the changeable availabilities of one parking lot:
 * <ul>
 * <li>String id of the parking lot</li>
 * <li>int value for number of vacancies for car</li>
 * <li>int value for number of vacancies for motor</li>
 * <li>int value for number of vacancies for bike</li>
 * </ul>
 */
public class ParkingInstantData {

	public String mId;
	/**
	 * -9 marks a count never set from the feed, or whose text is not a number.
	 */
	public int mAvailibleCar = -9;
	public int mAvailibleMotor = -9;
	public int mAvailibleBike = -9;
}
