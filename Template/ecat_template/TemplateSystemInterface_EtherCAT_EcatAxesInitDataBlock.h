for (int i = 0; i < [!NUM_AXIS_VAR]; i++) /* [!ECAT_AXIS_VAR] */
		{
			[!ECAT_AXES_INIT_VALUE]
		}
