[!ECAT_DOMAIN_VAR] = ecrt_master_create_domain(master); /* [!ECAT_DOMAIN_NAME] */
