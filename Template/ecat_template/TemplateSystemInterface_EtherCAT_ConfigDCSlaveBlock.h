for (int i = 0; i < [!NUM_AXIS_VAR]; i++) ecrt_slave_config_dc([!ECAT_AXIS_VAR][i].config, [!DC_ASSIGN_ACTIVATE], controlPeriodNs, 0, 0, 0);
