axis.[!SDO_ENTRY_NAME] = ecrt_slave_config_create_sdo_request(sc, [!SDO_ENTRY_INDEX], [!SDO_ENTRY_SUBINDEX], [!SDO_ENTRY_BYTELEN]);
