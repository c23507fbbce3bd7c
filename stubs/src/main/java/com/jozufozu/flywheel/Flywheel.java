// Stand-in for Flywheel's mod class: its logger.
package com.jozufozu.flywheel;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class Flywheel {
    public static final Logger LOGGER = LoggerFactory.getLogger("Flywheel");
}
