for (int i = 0; i < [!NUM_AXIS_VAR]; i++)
	{
		ec_slave_config_t *sc = ecrt_master_slave_config(master, [!ECAT_AXIS_VAR][i].alias, [!ECAT_AXIS_VAR][i].position, [!SLAVE_VENDOR], [!SLAVE_PROCODE]);
		[!ECAT_AXIS_VAR][i].config = sc;
		ecrt_slave_config_pdos(sc, EC_END, [!ECAT_SLAVE_SM]); /* [!ECAT_AXES_DEF] */
		[!SDO_CONFIG_BLOCK]
	}
