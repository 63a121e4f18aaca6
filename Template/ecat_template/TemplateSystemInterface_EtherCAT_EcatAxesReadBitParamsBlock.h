[!ECAT_AXIS_VAR][i].in.[!ECAT_ENTRY_NAME] = EC_READ_BIT(domain_pd + [!ECAT_AXIS_VAR][i].offset.[!ECAT_ENTRY_NAME], 0); /* [!ECAT_ENTRY_TYPE] */
