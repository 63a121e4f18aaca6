EC_WRITE_BIT(domain_pd + [!ECAT_AXIS_VAR][i].offset.[!ECAT_ENTRY_NAME], 0, [!ECAT_AXIS_VAR][i].out.[!ECAT_ENTRY_NAME]); /* [!ECAT_ENTRY_TYPE] */
