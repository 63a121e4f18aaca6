/* [!ECAT_AXIS_VAR]: [!NUM_AXIS_VAR] axes, initial values [!ECAT_AXES_INIT_VALUE] */
