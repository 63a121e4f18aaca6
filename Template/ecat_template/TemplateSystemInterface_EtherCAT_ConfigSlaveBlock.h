for (int i = 0; i < [!NUM_AXIS_VAR]; i++)
	{
		[!ECAT_AXES_DEF] &axis = [!ECAT_AXIS_VAR][i];
		ec_slave_config_t *sc = ecrt_master_slave_config(master, axis.alias, axis.position, [!SLAVE_VENDOR], [!SLAVE_PROCODE]);
		axis.config = sc;
		ecrt_slave_config_pdos(sc, EC_END, [!ECAT_SLAVE_SM]);
		[!SDO_CONFIG_BLOCK]
	}
