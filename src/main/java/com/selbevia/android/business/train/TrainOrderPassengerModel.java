package com.selbevia.android.business.train;

import java.io.Serializable;

public class TrainOrderPassengerModel implements Serializable {
}
